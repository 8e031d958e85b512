/*
 * Builds the text pieces that command replies are made of. Each message helper appends its
 * coloured literal to a freshly built prefix, so no two messages share a piece. The remaining
 * helpers return unprefixed coloured pieces that callers can append inside such messages.
 */
package io.github.miderio.core.util;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * Chat pieces shared by the commands: every message starts with the prefix, and each kind of
 * value has its own colour.
 */
public final class ChatUtil {
    /**
     * The class holds static helpers only, so it is never instantiated.
     */
    private ChatUtil() {
    }

    public static class_5250 prefix() {
        return class_2561.method_43470("[Miderio] ").method_27692(class_124.field_1065);
    }

    public static class_5250 success(String message) {
        // The prefix keeps its own colour, and only the appended message takes the success colour.
        // error, warning and info follow the same shape with their own colours.
        return prefix().method_10852(class_2561.method_43470(message).method_27692(class_124.field_1060));
    }

    public static class_5250 error(String message) {
        return prefix().method_10852(class_2561.method_43470(message).method_27692(class_124.field_1061));
    }

    public static class_5250 warning(String message) {
        return prefix().method_10852(class_2561.method_43470(message).method_27692(class_124.field_1054));
    }

    public static class_5250 info(String message) {
        return prefix().method_10852(class_2561.method_43470(message).method_27692(class_124.field_1080));
    }

    public static class_5250 modelPath(String path) {
        return class_2561.method_43470(path).method_27692(class_124.field_1075);
    }

    public static class_5250 entityName(class_1297 entity) {
        // The entity's name is flattened to a plain string before it is coloured, so any styling
        // it carried is replaced by this one colour.
        return class_2561.method_43470(entity.method_5476().getString()).method_27692(class_124.field_1068);
    }

    public static class_5250 actionSlot(int slot) {
        // Slot 2 is shown as "Slot 2", the form the action info and run replies use.
        return class_2561.method_43470("Slot " + slot).method_27692(class_124.field_1063);
    }

    public static class_5250 actionName(String name) {
        return class_2561.method_43470(name).method_27692(class_124.field_1068);
    }
}
