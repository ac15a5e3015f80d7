// Stand-in for Minecraft 1.20.1's Level (host: Minecraft); one dimension on a server or a client.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public abstract class Level {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.of("dimension", new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.of("dimension", new ResourceLocation("the_nether"));
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
}
