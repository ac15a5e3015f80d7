// Stand-in for Minecraft 1.20.1's Camera (host: Minecraft's renderer); placed at the player's eyes.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.f_82478_;

    public Vec3 m_90583_() { return position; }

    public void setup(Vec3 position) {
        this.position = position;
    }
}
