// Stand-in for Minecraft 1.20.1's LivingEntity (host: Minecraft); the hands.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(UUID uuid, Level level) {
        super(uuid, level);
    }

    /**
     * Abstract here; Minecraft implements both through the equipment slots.
     */
    public abstract ItemStack m_21120_(InteractionHand hand);
    public abstract void m_21008_(InteractionHand hand, ItemStack stack);
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }
}
