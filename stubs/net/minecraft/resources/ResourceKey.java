// Stand-in for Minecraft 1.20.1's ResourceKey (host: Minecraft); a typed registry name.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    public static <T> ResourceKey<T> of(String registry, ResourceLocation location) {
        return new ResourceKey<>(new ResourceLocation(registry), location);
    }

    public ResourceLocation m_135782_() { return location; }

    @Override public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
