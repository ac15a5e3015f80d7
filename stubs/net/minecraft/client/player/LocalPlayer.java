// Stand-in for Minecraft 1.20.1's LocalPlayer (host: Minecraft's client); the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /**
     * Minecraft's constructor also takes the client, connection, stats counter and recipe book.
     */
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    public void setLevel(ClientLevel level) { this.level = level; }

    @Override public void m_213846_(Component message) {
        Minecraft.m_91087_().chat(message);
    }
}
