// Stand-in for Brigadier's Message: text that a command reports.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
