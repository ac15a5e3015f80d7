// Stand-in for Minecraft 1.20.1's CraftingRecipe (host: Minecraft's crafting); a recipe on any
// container, so that overrides taking Container compile.
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;

public interface CraftingRecipe extends Recipe<Container> {
}
