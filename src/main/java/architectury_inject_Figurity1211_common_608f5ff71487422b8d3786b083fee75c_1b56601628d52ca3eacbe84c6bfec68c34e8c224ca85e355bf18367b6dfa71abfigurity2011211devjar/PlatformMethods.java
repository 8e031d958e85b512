/*
 * Reports the current platform target as a fixed string, always "fabric".
 */
package architectury_inject_Figurity1211_common_608f5ff71487422b8d3786b083fee75c_1b56601628d52ca3eacbe84c6bfec68c34e8c224ca85e355bf18367b6dfa71abfigurity2011211devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
