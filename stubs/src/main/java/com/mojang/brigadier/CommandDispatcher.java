// Stand-in for brigadier: holds the command tree, parses an input line along it and runs the command it reaches.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Builds the literal and adds it under the root (merging with a same-named top-level command). */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Parses {@code input} (without a leading slash) word by word down the tree and runs the command
     * of the node it ends on. Throws when no path reads the whole input, when a node on the only
     * path is denied by its requirement, or when the last node has no command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Parse<S> parse = parseNodes(root, reader, source, new LinkedHashMap<>());
        if (parse.cursor < input.length()) {
            if (parse.error != null) {
                throw parse.error;
            }
            StringReader at = new StringReader(input);
            at.setCursor(parse.cursor);
            throw (parse.node == root
                    ? CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand()
                    : CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument()).createWithContext(at);
        }
        Command<S> command = parse.node.getCommand();
        if (command == null) {
            StringReader at = new StringReader(input);
            at.setCursor(input.length());
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(at);
        }
        return command.run(new CommandContext<>(source, input, parse.arguments, command));
    }

    /**
     * Tries every relevant child of {@code node} that the source may use, at the reader's cursor,
     * and follows each success further. Returns the best path found, or this node itself (with the
     * first child error, if any) when no child could be read.
     */
    private Parse<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        Parse<S> best = null;
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            StringReader childReader = new StringReader(reader);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(childReader, source, childArguments);
                if (childReader.canRead() && childReader.peek() != ' ') {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator()
                            .createWithContext(childReader);
                }
            } catch (CommandSyntaxException e) {
                if (error == null) {
                    error = e;
                }
                continue;
            }
            Parse<S> found;
            if (childReader.canRead(2) && !child.getChildren().isEmpty()) {
                childReader.skip(); // the space between words
                found = parseNodes(child, childReader, source, childArguments);
            } else {
                found = new Parse<>(child, childArguments, childReader);
            }
            if (best == null || found.isBetterThan(best)) {
                best = found;
            }
        }
        if (best != null) {
            return best;
        }
        Parse<S> none = new Parse<>(node, arguments, reader);
        none.error = error;
        return none;
    }

    /** Where one path through the tree stopped. */
    private static final class Parse<S> {
        final CommandNode<S> node;
        final Map<String, Object> arguments;
        final int cursor;
        final boolean complete;
        CommandSyntaxException error;

        Parse(CommandNode<S> node, Map<String, Object> arguments, StringReader reader) {
            this.node = node;
            this.arguments = arguments;
            this.cursor = reader.getCursor();
            this.complete = !reader.canRead();
        }

        /** Whole input read first, then the furthest cursor, then no error, then a node with a command. */
        boolean isBetterThan(Parse<S> other) {
            if (complete != other.complete) {
                return complete;
            }
            if (cursor != other.cursor) {
                return cursor > other.cursor;
            }
            if ((error == null) != (other.error == null)) {
                return error == null;
            }
            return node.getCommand() != null && other.node.getCommand() == null;
        }
    }
}
