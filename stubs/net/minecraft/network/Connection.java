// Stand-in for Minecraft 1.20.1's Connection (host: Minecraft's network): the link between the client
// and a server, with the channels the other side offers. Packets wait in one queue until the host
// runs it, as they wait for the next tick in the game.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class Connection {
    private static final ArrayDeque<Runnable> PENDING = new ArrayDeque<>();
    private final Map<ResourceLocation, String> remoteChannels;
    /** The server's player on this link; null when the server is not in this process. */
    public ServerPlayer serverPlayer;

    public Connection(Map<ResourceLocation, String> remoteChannels) {
        this.remoteChannels = remoteChannels;
    }

    public Map<ResourceLocation, String> remoteChannels() { return remoteChannels; }

    public static void enqueue(Runnable packet) {
        PENDING.add(packet);
    }

    /** Handles one waiting packet; false when none waits. */
    public static boolean handleNext() {
        Runnable next = PENDING.poll();
        if (next == null) return false;
        next.run();
        return true;
    }
}
