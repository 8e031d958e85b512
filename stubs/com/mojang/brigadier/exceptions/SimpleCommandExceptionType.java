// Stand-in for Brigadier's SimpleCommandExceptionType: creates errors with a fixed message.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.Message;

public record SimpleCommandExceptionType(Message message) {
    /**
     * Errors made here keep no link to this type, unlike Brigadier, where getType() on the
     * exception returns it.
     */
    public CommandSyntaxException create() {
        return new CommandSyntaxException(message, null, -1);
    }

    public CommandSyntaxException createWithContext(ImmutableStringReader reader) {
        return new CommandSyntaxException(message, reader.getString(), reader.getCursor());
    }
}
