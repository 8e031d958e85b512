// Stand-in for Brigadier's BuiltInExceptions: the reader, argument and dispatcher errors.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

public class BuiltInExceptions {
    /**
     * Each call in this stub builds a new exception type, while Brigadier's BuiltInExceptions
     * returns one shared instance per error, so identity checks against these types never match.
     */
    private static SimpleCommandExceptionType simple(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message));
    }

    private static DynamicCommandExceptionType dynamic(String before, String after) {
        return new DynamicCommandExceptionType(value -> new LiteralMessage(before + value + after));
    }

    public SimpleCommandExceptionType dispatcherUnknownCommand() {
        return simple("Unknown command");
    }

    public SimpleCommandExceptionType dispatcherUnknownArgument() {
        return simple("Incorrect argument for command");
    }

    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() {
        return simple("Expected whitespace to end one argument, but found trailing data");
    }

    public SimpleCommandExceptionType readerExpectedInt() {
        return simple("Expected integer");
    }

    public DynamicCommandExceptionType readerInvalidInt() {
        return dynamic("Invalid integer '", "'");
    }

    public SimpleCommandExceptionType readerExpectedBool() {
        return simple("Expected bool");
    }

    public DynamicCommandExceptionType readerInvalidBool() {
        return dynamic("Invalid bool, expected true or false but found '", "'");
    }

    public SimpleCommandExceptionType readerExpectedStartOfQuote() {
        return simple("Expected quote to start a string");
    }

    public SimpleCommandExceptionType readerExpectedEndOfQuote() {
        return simple("Unclosed quoted string");
    }

    public DynamicCommandExceptionType readerInvalidEscape() {
        return dynamic("Invalid escape sequence '\\", "' in quoted string");
    }
}
