// Stand-in for Mojang's brigadier (host: Minecraft's command library).
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A cursor over a command string. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public char read() {
        return string.charAt(cursor++);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }


    /** Reads up to (not including) the next space or the end of input. */
    public String readUnquotedString() {
        // Brigadier stops at the first character that is not a letter, digit, '_', '-', '.' or
        // '+', while this stub takes every character up to a space or the end.
        int start = cursor;
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /** Reads a decimal number made of digits, '.', '-' and '+'. */
    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && isNumberChar(peek())) {
            cursor++;
        }
        String text = string.substring(start, cursor);
        if (text.isEmpty()) {
            throw new CommandSyntaxException("Expected double at position " + start);
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Invalid double '" + text + "'");
        }
    }

    private static boolean isNumberChar(char c) {
        return (c >= '0' && c <= '9') || c == '.' || c == '-' || c == '+';
    }
}
