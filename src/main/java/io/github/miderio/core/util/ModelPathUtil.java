/*
 * Normalizes a user-supplied model path and rejects paths that can't be used.
 */
package io.github.miderio.core.util;

public final class ModelPathUtil {
    private ModelPathUtil() {
    }

    /**
     * Example: " \models\cat/ " is trimmed, its backslashes become slashes and the outer slashes
     * are stripped, giving "models/cat". Null, blank or slash-only input ends up empty and throws.
     * Any "..", even inside a name such as "a..b", also throws.
     */
    public static String sanitize(String rawPath) {
        String value = rawPath == null ? "" : rawPath.trim().replace('\\', '/');
        while (value.startsWith("/")) {
            value = value.substring(1);
        }
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        // Reject empty paths and any attempt at parent-directory traversal
        if (value.isEmpty() || value.contains("..")) {
            throw new IllegalArgumentException("Invalid model path");
        }
        return value;
    }
}
