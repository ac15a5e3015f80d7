// Stand-in for Minecraft 1.20.1's CraftingContainer (host: Minecraft); a crafting grid.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * A plain class here, while in Minecraft this is an interface.
 */
public class CraftingContainer implements Container {
    private final ItemStack[] slots;

    public CraftingContainer(int width, int height) {
        this.slots = new ItemStack[width * height];
        java.util.Arrays.fill(slots, ItemStack.f_41583_);
    }

    @Override public int m_6643_() { return slots.length; }
    @Override public ItemStack m_8020_(int slot) { return slots[slot]; }
    public void m_6836_(int slot, ItemStack stack) { slots[slot] = stack; }
}
