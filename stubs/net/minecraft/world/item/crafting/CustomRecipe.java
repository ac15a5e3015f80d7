// Stand-in for Minecraft 1.20.1's CustomRecipe (host: Minecraft's crafting); a recipe made in code.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public abstract class CustomRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final CraftingBookCategory category;

    protected CustomRecipe(ResourceLocation id, CraftingBookCategory category) {
        this.id = id;
        this.category = category;
    }

    public ResourceLocation m_6423_() { return id; }
    public CraftingBookCategory m_245232_() { return category; }
}
