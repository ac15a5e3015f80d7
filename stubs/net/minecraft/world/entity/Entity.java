// Stand-in for Minecraft 1.20.1's Entity (host: Minecraft); position, look and Forge's persistent data.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final double EYE_HEIGHT = 1.62;
    private final UUID uuid;
    protected Level level;
    private Vec3 position = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean shiftKeyDown;
    private CompoundTag persistentData = new CompoundTag();

    protected Entity(UUID uuid, Level level) {
        this.uuid = uuid;
        this.level = level;
    }

    public UUID m_20148_() { return uuid; }
    public Level m_9236_() { return level; }
    /**
     * Always null in this stub unless overridden, as ServerPlayer does, whereas Minecraft asks the
     * level for its server.
     */
    public MinecraftServer m_20194_() { return null; }
    public Vec3 m_20182_() { return position; }
    public void m_6034_(double x, double y, double z) { position = new Vec3(x, y, z); }
    public Vec3 m_146892_() { return position.m_82520_(0, EYE_HEIGHT, 0); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    /**
     * Clamped to -90..90 here, whereas Minecraft's setter stores any finite pitch as given.
     */
    public void m_146926_(float xRot) { this.xRot = Math.max(-90, Math.min(90, xRot)); }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { shiftKeyDown = down; }

    /** The unit vector the entity looks along. */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public void m_213846_(Component message) {
    }

    public CompoundTag getPersistentData() { return persistentData; }
    public void setPersistentData(CompoundTag data) { persistentData = data; }
}
