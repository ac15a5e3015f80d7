// Stand-in for Forge's SimpleChannel (host: Forge 47's network): every message is encoded to bytes
// and decoded on the other side before its consumer runs.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAccepts;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        this.name = name;
        this.version = version;
        // The server's version test is dropped, unlike Forge, which checks it when a client
        // connects.
        this.clientAccepts = clientAccepts;
    }

    public ResourceLocation name() { return name; }
    public String version() { return version; }
    public boolean clientAccepts(String remoteVersion) { return clientAccepts.test(remoteVersion); }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    public boolean isRemotePresent(Connection connection) {
        return connection != null && connection.remoteChannels().containsKey(name);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer player = target.player();
        byte[] bytes = encode(message);
        if (player.connection == null) {
            // No client is attached to this player here: the message is shown as one line.
            player.m_20194_().print("-> " + player.m_36316_().getName() + ": "
                    + message.getClass().getSimpleName() + " (" + bytes.length + " bytes)");
            return;
        }
        Connection.enqueue(() -> deliver(bytes, new NetworkEvent.Context(null)));
    }

    public <M> void sendToServer(M message) {
        ClientPacketListener listener = Minecraft.m_91087_().m_91403_();
        Connection connection = listener == null ? null : listener.m_104910_();
        // A server without this channel never receives the message.
        if (!isRemotePresent(connection)) return;
        byte[] bytes = encode(message);
        ServerPlayer sender = connection.serverPlayer;
        Connection.enqueue(() -> deliver(bytes, new NetworkEvent.Context(sender)));
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(M message) {
        Message<M> spec = (Message<M>) byType.get(message.getClass());
        if (spec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        // Forge writes the index as one unsigned byte; this stub writes a full int.
        buf.writeInt(spec.index);
        spec.encoder.accept(message, buf);
        return buf.array();
    }

    @SuppressWarnings("unchecked")
    private void deliver(byte[] bytes, NetworkEvent.Context context) {
        FriendlyByteBuf buf = new FriendlyByteBuf(bytes);
        Message<Object> spec = (Message<Object>) byIndex.get(buf.readInt());
        Object message = spec.decoder.apply(buf);
        // The consumer is called directly; Forge's consumerMainThread schedules it on the game's
        // main thread and marks the packet handled.
        spec.consumer.accept(message, () -> context);
    }

    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            // The direction is ignored, so a message is delivered whichever way it is sent; Forge
            // rejects one that arrives the wrong way.
            this.index = index;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) { this.consumer = consumer; return this; }

        public void add() {
            Message<M> message = new Message<>(index, encoder, decoder, consumer);
            channel.byType.put(type, message);
            channel.byIndex.put(index, message);
        }
    }
}
