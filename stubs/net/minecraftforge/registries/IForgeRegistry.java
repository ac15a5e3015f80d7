// Stand-in for Forge's IForgeRegistry (host: Forge 47's registries); names mapped to objects.
package net.minecraftforge.registries;

import java.util.Collection;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    V getValue(ResourceLocation key);
    ResourceLocation getKey(V value);
    Collection<V> getValues();
    void register(ResourceLocation key, V value);
}
