// Stand-in for Minecraft 1.20.1's Items (host: Minecraft); the vanilla items the mod and host use.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /**
     * Each item here is a plain Item; in Minecraft the book and written book are their own item
     * classes.
     */
    public static final Item f_42517_ = register("book", new Item(new Item.Properties()));
    public static final Item f_42398_ = register("stick", new Item(new Item.Properties()));
    public static final Item f_42615_ = register("written_book", new Item(new Item.Properties().m_41487_(16)));

    private Items() {
    }

    private static Item register(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation(name), item);
        return item;
    }
}
