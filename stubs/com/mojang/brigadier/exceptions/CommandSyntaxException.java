// Stand-in for Mojang's brigadier (host: Minecraft's command library).
package com.mojang.brigadier.exceptions;

/** A command could not be parsed, or a command reported a failure. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
