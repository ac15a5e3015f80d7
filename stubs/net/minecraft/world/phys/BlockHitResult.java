// Stand-in for Minecraft 1.20.1's BlockHitResult (host: Minecraft); where a block was used.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public record BlockHitResult(Vec3 location, BlockPos pos) {
}
