// Stand-in for Minecraft 1.20.1's Item (host: Minecraft).
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final int maxStackSize;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.m_21120_(hand));
    }

    public int m_41459_() { return maxStackSize; }
    @Override public Item m_5456_() { return this; }

    /**
     * Gives the full namespace:path key, where Minecraft gives only the path.
     */
    @Override public String toString() {
        Object key = ForgeRegistries.ITEMS.getKey(this);
        return key == null ? super.toString() : key.toString();
    }

    public static class Properties {
        int maxStackSize = 64;

        public Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
