// Stand-in for Brigadier's ParseResults: the best parse of an input, where it stopped and the errors met.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

public record ParseResults<S>(CommandContext<S> getContext, ImmutableStringReader getReader,
        Map<CommandNode<S>, CommandSyntaxException> getExceptions) {
}
