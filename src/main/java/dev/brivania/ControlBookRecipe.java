/*
 * Custom crafting recipe that matches exactly one f_42517_ item plus exactly one f_42398_ item, in
 * any slots, and builds its output with ControlBook.create(). The m_ overrides pass
 * container-typed calls on to matches and assemble, and supply the serializer registered in
 * BrivaNia.
 */
package dev.brivania;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public final class ControlBookRecipe extends CustomRecipe {
    public ControlBookRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    /**
     * A second copy of either item, or any other non-empty stack, fails at once. A grid that is
     * empty or holds only one of the two items ends with false.
     */
    public boolean matches(CraftingContainer container, Level level) {
        boolean book = false;
        boolean stick = false;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41619_()) {
                continue;
            }
            if (stack.m_150930_(Items.f_42517_) && !book) {
                book = true;
            } else if (stack.m_150930_(Items.f_42398_) && !stick) {
                stick = true;
            } else {
                return false;
            }
        }
        return book && stick;
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess registryAccess) {
        return ControlBook.create();
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Two cells are enough for the two ingredients, so a 1x2 grid gives 2 and passes, while a
        // 1x1 grid gives 1 and fails.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return BrivaNia.CONTROL_BOOK_RECIPE.get();
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess registryAccess) {
        // The cast expects a CraftingContainer; any other Container raises ClassCastException.
        return assemble((CraftingContainer) container, registryAccess);
    }

    @Override
    public boolean m_5818_(Container container, Level level) {
        return matches((CraftingContainer) container, level);
    }
}
