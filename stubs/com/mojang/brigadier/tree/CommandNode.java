// Stand-in for Brigadier's command tree nodes: the root, a literal (no type) or an argument (with a type).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final String name;
    private final ArgumentType<?> type;
    private final SuggestionProvider<S> suggestions;
    private final Predicate<S> requirement;
    private Command<S> command;

    public CommandNode(String name, ArgumentType<?> type, SuggestionProvider<S> suggestions, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.type = type;
        this.suggestions = suggestions;
        this.command = command;
        this.requirement = requirement;
    }

    public boolean isLiteral() {
        return type == null;
    }

    public Command<S> getCommand() {
        return command;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    // A child whose name is already present is merged into the existing one.
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.putIfAbsent(node.name, node);
        if (existing != null) {
            if (node.command != null) {
                existing.command = node.command;
            }
            node.getChildren().forEach(existing::addChild);
        }
    }

    // The dispatcher only tries a literal when the next word is its name.
    public void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        if (type == null) {
            // This stub checks neither that the text matches the name nor that a space or the end
            // follows; Brigadier's literal node checks both and throws otherwise.
            reader.setCursor(reader.getCursor() + name.length());
        } else {
            // Brigadier stores the value with its text range and records the node in the context;
            // this stub stores only the value.
            context.withArgument(name, type.parse(reader));
        }
    }

    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException {
        if (type != null) {
            return suggestions != null ? suggestions.getSuggestions(context, builder) : type.listSuggestions(context, builder);
        }
        if (name.toLowerCase(Locale.ROOT).startsWith(builder.getRemaining().toLowerCase(Locale.ROOT))) {
            builder.suggest(name);
        }
        return builder.buildFuture();
    }
}
