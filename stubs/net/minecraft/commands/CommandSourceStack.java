// Stand-in for Minecraft 1.20.1's CommandSourceStack (host: Minecraft's commands): who runs a command,
// where, and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final Entity entity;
    private final ServerLevel level;
    private final Vec3 position;
    private final MinecraftServer server;

    public CommandSourceStack(Entity entity, ServerLevel level, Vec3 position, MinecraftServer server) {
        this.entity = entity;
        this.level = level;
        this.position = position;
        this.server = server;
    }

    public Entity m_81373_() { return entity; }
    public ServerLevel m_81372_() { return level; }
    public Vec3 m_81371_() { return position; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /**
     * The broadcast flag is ignored here; in the real class, true also sends the message to
     * operators, subject to the game rules.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        feedback(message.get());
    }

    public void m_81352_(Component message) {
        feedback(message);
    }

    private void feedback(Component message) {
        if (entity != null) entity.m_213846_(message);
        else server.print("[server] " + message.getString());
    }
}
