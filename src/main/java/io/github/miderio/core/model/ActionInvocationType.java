/*
 * Lists the three ways an action slot can be invoked and looks up a constant by name.
 */
package io.github.miderio.core.model;

public enum ActionInvocationType {
    LEFT,
    RIGHT,
    TOGGLE;

    /**
     * The match ignores case, so "left" and "LEFT" both give LEFT. A null or unknown name matches
     * nothing and throws IllegalArgumentException.
     */
    public static ActionInvocationType byName(String name) {
        for (ActionInvocationType value : values()) {
            if (value.name().equalsIgnoreCase(name)) {
                return value;
            }
        }
        throw new IllegalArgumentException("Unknown action type: " + name);
    }
}
