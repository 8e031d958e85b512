/*
 * Holds shared string constants for the mod id and two NBT key names; the private constructor
 * prevents instances.
 */
package io.github.miderio.core;

public final class MiderioConstants {
    public static final String MOD_ID = "miderio";
    public static final String NBT_ROOT_KEY = "Miderio";
    public static final String MODEL_PATH_KEY = "miderio_model_path";

    private MiderioConstants() {
    }
}
