// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses, executes and completes input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final BuiltInExceptions ERRORS = CommandSyntaxException.BUILT_IN_EXCEPTIONS;
    private final CommandNode<S> root = new CommandNode<>("", null, null, null, source -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContext<>(source));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> contextSoFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        // A literal named by the next word is the only candidate; otherwise every argument is one.
        CommandNode<S> named = node.getChild(original.getRemaining().split(" ", -1)[0]);
        boolean literal = named != null && named.isLiteral();
        for (CommandNode<S> child : node.getChildren()) {
            if ((literal ? child != named : child.isLiteral()) || !child.canUse(contextSoFar.getSource())) {
                continue;
            }
            StringReader reader = new StringReader(original);
            CommandContext<S> context = contextSoFar.copy();
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw ERRORS.dispatcherExpectedArgumentSeparator().createWithContext(reader);
                }
            } catch (CommandSyntaxException exception) {
                errors.put(child, exception);
                continue;
            }
            context.withNode(child, reader.getCursor());
            ParseResults<S> result = new ParseResults<>(context, reader, Map.of());
            if (reader.getRemaining().length() > 1) {
                reader.skip();
                result = parseNodes(child, reader, context);
            }
            if (best == null || score(result) > score(best)) {
                best = result;
            }
        }
        return best != null ? best : new ParseResults<>(contextSoFar, original, errors);
    }

    // The parse that got furthest wins; at the same point, one without errors.
    private static int score(ParseResults<?> parse) {
        return parse.getReader().getCursor() * 2 + (parse.getExceptions().isEmpty() ? 1 : 0);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        ImmutableStringReader reader = parse.getReader();
        CommandContext<S> context = parse.getContext();
        if (reader.canRead() && parse.getExceptions().size() == 1) {
            throw parse.getExceptions().values().iterator().next();
        }
        if (reader.canRead() && !context.getNodes().isEmpty()) {
            throw ERRORS.dispatcherUnknownArgument().createWithContext(reader);
        }
        if (reader.canRead() || context.getCommand() == null) {
            throw ERRORS.dispatcherUnknownCommand().createWithContext(reader);
        }
        // This stub runs only the parsed context's command and returns its value. Brigadier's
        // dispatcher also follows redirects and forks and passes each result to its result
        // consumer.
        return context.getCommand().run(context);
    }

    // Asks the children of the last node that a separator closes, for the text after it.
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContext<S> context = parse.getContext();
        String input = parse.getReader().getString();
        CommandNode<S> parent = root;
        int start = 0;
        for (CommandContext.ParsedNode<S> parsed : context.getNodes()) {
            if (parsed.end() < input.length()) {
                parent = parsed.node();
                start = parsed.end() + 1;
            }
        }
        List<Suggestions> found = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            try {
                if (child.canUse(context.getSource())) {
                    found.add(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join());
                }
            } catch (CommandSyntaxException ignored) {
                // A provider that fails offers nothing.
            }
        }
        // Here each provider's future is joined on the calling thread, so the returned future is
        // already complete. Brigadier instead combines the providers' futures and completes once
        // all of them have.
        return CompletableFuture.completedFuture(Suggestions.merge(found));
    }
}
