// Stand-in for Minecraft 1.20.1's MinecraftServer (host: Minecraft's integrated server): its levels,
// players, commands and world folder. The host console starts and stops it.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Path worldDir;
    private final Consumer<String> out;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();

    public MinecraftServer(Path worldDir, Consumer<String> out) {
        this.worldDir = worldDir;
        this.out = out;
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, worldDir.resolve("data")));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, worldDir.resolve("DIM-1").resolve("data")));
    }

    public Path worldDir() { return worldDir; }
    public PlayerList m_6846_() { return playerList; }
    public Commands m_129892_() { return commands; }
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    /** Shows a line of what happens on the server, such as a message to a player with no client here. */
    public void print(String line) { out.accept(line); }

    public void saveAll() {
        for (ServerLevel level : levels.values()) level.m_8895_().m_78151_();
    }
}
