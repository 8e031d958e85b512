// Stand-in for Brigadier's ImmutableStringReader: read-only view of a string and a cursor.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    default String getRemaining() {
        return getString().substring(getCursor());
    }

    default boolean canRead() {
        return getCursor() < getString().length();
    }

    default char peek() {
        return getString().charAt(getCursor());
    }
}
