// Stand-in for Minecraft 1.20.1's UuidArgument (host: Minecraft's commands).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;

public class UuidArgument implements ArgumentType<UUID> {
    public static UuidArgument m_113850_() { return new UuidArgument(); }

    public static UUID m_113853_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, UUID.class);
    }

    @Override public UUID parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        try {
            // Only 36-character text parses here; the real argument takes any hex-and-dash run
            // that UUID.fromString accepts.
            if (text.length() == 36) return UUID.fromString(text);
        } catch (IllegalArgumentException ignored) {
        }
        reader.setCursor(start);
        throw new CommandSyntaxException("Invalid UUID");
    }
}
