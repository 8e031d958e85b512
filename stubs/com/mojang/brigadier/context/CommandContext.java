// Stand-in for Brigadier's CommandContext and its builder: source, parsed arguments, nodes and command.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    public record ParsedNode<S>(CommandNode<S> node, int end) {
    }

    private final S source;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<ParsedNode<S>> nodes = new ArrayList<>();

    public CommandContext(S source) {
        this.source = source;
    }

    public CommandContext<S> copy() {
        CommandContext<S> copy = new CommandContext<>(source);
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        return copy;
    }

    public S getSource() {
        return source;
    }

    public Command<S> getCommand() {
        return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1).node().getCommand();
    }

    public List<ParsedNode<S>> getNodes() {
        return nodes;
    }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name)) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        // The class argument is not checked in this stub; Brigadier throws
        // IllegalArgumentException on a type mismatch, while here a mismatch shows up as a
        // ClassCastException where the value is used.
        return (V) arguments.get(name);
    }

    public void withArgument(String name, Object value) {
        arguments.put(name, value);
    }

    public void withNode(CommandNode<S> node, int end) {
        nodes.add(new ParsedNode<>(node, end));
    }
}
