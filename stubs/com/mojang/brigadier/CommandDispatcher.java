// Stand-in for Mojang's brigadier (host: Minecraft's command library).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Holds the command tree; parses input along it and runs the matched command. */
public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        return (LiteralCommandNode<S>) root.addChild(command.build());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Search<S> search = new Search<>(source, new StringReader(input));
        Match<S> match = search.walk(root, new LinkedHashMap<>());
        if (match == null) {
            throw search.error != null ? search.error : new CommandSyntaxException(UNKNOWN);
        }
        // Run outside the search so the command's own exceptions propagate unchanged.
        return match.command.run(new CommandContext<>(source, match.arguments));
    }

    private static final class Match<S> {
        final Command<S> command;
        final Map<String, Object> arguments;

        Match(Command<S> command, Map<String, Object> arguments) {
            this.command = command;
            this.arguments = arguments;
        }
    }

    private static final class Search<S> {
        final S source;
        final StringReader reader;
        CommandSyntaxException error; // first argument parse error met

        Search(S source, StringReader reader) {
            this.source = source;
            this.reader = reader;
        }

        /** Depth-first over the usable children (literals before arguments), with backtracking. */
        Match<S> walk(CommandNode<S> node, Map<String, Object> arguments) {
            // Unlike brigadier, which drops every argument child once a literal child matches the
            // next word, this stub tries literals first and then still tries the argument children
            // when the literal path fails.
            for (CommandNode<S> child : ordered(node)) {
                int start = reader.getCursor();
                Map<String, Object> args = new LinkedHashMap<>(arguments);
                boolean matched;
                try {
                    matched = child.parse(reader, args);
                } catch (CommandSyntaxException e) {
                    if (error == null) {
                        error = e;
                    }
                    matched = false;
                }
                if (matched) {
                    // When a matched node is followed by something other than a space, brigadier
                    // records an expected-separator error for it; this stub records no error and
                    // just tries the next sibling.
                    if (!reader.canRead()) {
                        if (child.getCommand() != null) {
                            return new Match<>(child.getCommand(), args);
                        }
                    } else if (reader.peek() == ' ') {
                        reader.skip();
                        Match<S> found = walk(child, args);
                        if (found != null) {
                            return found;
                        }
                    }
                }
                reader.setCursor(start);
            }
            return null;
        }

        private List<CommandNode<S>> ordered(CommandNode<S> node) {
            List<CommandNode<S>> literals = new ArrayList<>();
            List<CommandNode<S>> others = new ArrayList<>();
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) {
                    continue;
                }
                (child instanceof LiteralCommandNode ? literals : others).add(child);
            }
            literals.addAll(others);
            return literals;
        }
    }
}
