// Stand-in for Minecraft 1.20.1's CustomRecipe (host: Minecraft's crafting); a recipe made in code.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public abstract class CustomRecipe implements CraftingRecipe {
    protected CustomRecipe(ResourceLocation id, CraftingBookCategory category) {
    }
}
