// Stand-in for Forge's NetworkEvent (host: Forge 47's network); the context a message arrives with.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        /** The sender is the player a client-to-server message came from, else null. */
        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() { return sender; }
        public void setPacketHandled(boolean handled) { }
    }
}
