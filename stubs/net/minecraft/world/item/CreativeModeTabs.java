// Stand-in for Minecraft 1.20.1's CreativeModeTabs (host: Minecraft's creative menu); tab keys.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> f_256788_ = key("building_blocks");
    public static final ResourceKey<CreativeModeTab> f_257028_ = key("functional_blocks");
    public static final ResourceKey<CreativeModeTab> f_256869_ = key("tools_and_utilities");
    /**
     * Lists only these three of Minecraft's many tabs.
     */
    public static final List<ResourceKey<CreativeModeTab>> ALL = List.of(f_256788_, f_257028_, f_256869_);

    private CreativeModeTabs() {
    }

    private static ResourceKey<CreativeModeTab> key(String name) {
        return ResourceKey.of("creative_mode_tab", new ResourceLocation(name));
    }
}
