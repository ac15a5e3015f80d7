// Stand-in for Mojang's brigadier (host: Minecraft's command library).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.function.Predicate;

/** Matches when its argument type parses at the cursor, up to a space or the end. */
public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement) {
        super(name, command, requirement);
        this.type = type;
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        try {
            T value = type.parse(reader);
            // In brigadier the dispatcher makes this separator check and cursor reset; the node's
            // own parse returns nothing and stores a ranged argument.
            if (reader.canRead() && reader.peek() != ' ') {
                throw new CommandSyntaxException(
                        "Expected whitespace to end one argument, but found trailing data at position "
                                + reader.getCursor() + ": " + reader.getString());
            }
            arguments.put(getName(), value);
            return true;
        } catch (CommandSyntaxException e) {
            reader.setCursor(start);
            throw e;
        }
    }
}
