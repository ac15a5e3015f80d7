// Stand-in for Forge's ForgeRegistries (host: Forge 47's registries).
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;

/**
 * Three in-memory maps back these registries and are filled in call order; unlike Forge's, they
 * are never frozen and accept registration at any time.
 */
public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new Registry<>();
    public static final IForgeRegistry<Item> ITEMS = new Registry<>();
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = new Registry<>();

    private ForgeRegistries() {
    }

    private static final class Registry<V> implements IForgeRegistry<V> {
        private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

        @Override public V getValue(ResourceLocation key) { return entries.get(key); }

        @Override public ResourceLocation getKey(V value) {
            for (Map.Entry<ResourceLocation, V> e : entries.entrySet()) if (e.getValue() == value) return e.getKey();
            return null;
        }

        @Override public Collection<V> getValues() { return entries.values(); }

        @Override public void register(ResourceLocation key, V value) {
            if (entries.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key);
            entries.put(key, value);
        }
    }
}
