// Stand-in for Minecraft 1.20.1's ResourceProvider (host: Minecraft's resource manager); a lookup the host supplies.
package net.minecraft.server.packs.resources;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    /** getResource: empty when the location does not exist. */
    Optional<Resource> m_213713_(ResourceLocation location);
}
