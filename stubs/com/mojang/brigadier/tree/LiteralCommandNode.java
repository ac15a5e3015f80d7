// Stand-in for Mojang's brigadier (host: Minecraft's command library).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;

import java.util.Map;
import java.util.function.Predicate;

/** Matches when the next word equals its name exactly. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement);
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        if (word.equals(getName())) {
            return true;
        }
        reader.setCursor(start);
        return false;
    }
}
