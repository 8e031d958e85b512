// Stand-in for Brigadier's LiteralMessage: a Message holding a fixed string.
package com.mojang.brigadier;

public record LiteralMessage(String getString) implements Message {
}
