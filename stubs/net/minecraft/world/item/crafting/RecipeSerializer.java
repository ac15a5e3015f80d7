// Stand-in for Minecraft 1.20.1's RecipeSerializer (host: Minecraft's crafting); makes a recipe from
// its JSON file.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    T m_6729_(ResourceLocation id, JsonObject json);
}
