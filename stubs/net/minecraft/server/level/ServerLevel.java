// Stand-in for Minecraft 1.20.1's ServerLevel (host: Minecraft's server); a level with saved data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage storage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension, false);
        this.server = server;
        this.storage = new DimensionDataStorage(dataFolder);
    }

    public DimensionDataStorage m_8895_() { return storage; }

    /**
     * Builds a new filtered list from the server's players on each call, where Minecraft returns
     * the level's own player list.
     */
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> here = new ArrayList<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) if (p.m_284548_() == this) here.add(p);
        return here;
    }
}
