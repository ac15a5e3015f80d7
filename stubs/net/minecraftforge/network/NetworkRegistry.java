// Stand-in for Forge's NetworkRegistry (host: Forge 47's network); keeps the channels and checks
// their versions when a connection is made.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    /** The version a side reports for a channel it does not have. */
    public static final String ABSENT = "ABSENT";
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        SimpleChannel channel = new SimpleChannel(name, version.get(), clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.put(name, channel);
        return channel;
    }

    public static Predicate<String> acceptMissingOr(String version) {
        return remote -> ABSENT.equals(remote) || version.equals(remote);
    }

    /** The channels and versions this side offers to the other side of a connection. */
    public static Map<ResourceLocation, String> channelVersions() {
        Map<ResourceLocation, String> versions = new LinkedHashMap<>();
        CHANNELS.forEach((name, channel) -> versions.put(name, channel.version()));
        return versions;
    }

    /** Whether the client accepts a server that offers these channels. */
    public static boolean clientAccepts(Map<ResourceLocation, String> remote) {
        for (SimpleChannel channel : CHANNELS.values()) {
            if (!channel.clientAccepts(remote.getOrDefault(channel.name(), ABSENT))) return false;
        }
        return true;
    }
}
