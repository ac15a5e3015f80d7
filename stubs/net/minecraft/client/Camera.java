// Stand-in for Minecraft 1.20.1's Camera (host: Minecraft's renderer); placed at the player's eyes.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private float yRot;
    private float xRot;

    public Vec3 m_90583_() { return position; }
    public float m_90590_() { return yRot; }
    public float m_90589_() { return xRot; }

    public void setup(Vec3 position, float yRot, float xRot) {
        this.position = position;
        this.yRot = yRot;
        this.xRot = xRot;
    }
}
