// Stand-in for Brigadier's StringArgumentType: a single word, or a word or quoted string.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * There is no greedyString() in this stub; Brigadier's takes all the remaining input.
 */
public record StringArgumentType(boolean quotable) implements ArgumentType<String> {
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType string() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        return quotable ? reader.readString() : reader.readUnquotedString();
    }
}
