// Stand-in for Minecraft 1.20.1's BlockState (host: Minecraft); a placed block.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public record BlockState(Block block) {
}
