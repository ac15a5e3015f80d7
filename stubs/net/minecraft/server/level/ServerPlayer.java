// Stand-in for Minecraft 1.20.1's ServerPlayer (host: Minecraft's server); a player on the server,
// linked to the local client when it has one.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** The link to the local client, or null for a player whose client is not in this process. */
    public Connection connection;
    /** The system messages this player was sent. */
    public final List<String> messages = new ArrayList<>();
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) level; }
    public void setServerLevel(ServerLevel level) { this.level = level; }
    @Override public MinecraftServer m_20194_() { return server; }
    /** disconnect: marks the player as leaving, before the logged-out event. */
    public void m_9230_() { disconnected = true; }
    /** hasDisconnected */
    public boolean m_9232_() { return disconnected; }

    @Override public void m_213846_(Component message) {
        messages.add(message.getString());
        if (connection != null) Connection.enqueue(() -> Minecraft.m_91087_().chat(message));
        else server.print("-> " + m_36316_().getName() + ": [chat] " + message.getString());
    }
}
