// Stand-in for Minecraft 1.20.1's Block (host: Minecraft).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    public Block(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Makes a new state on each call; Minecraft returns one stored default.
     */
    public BlockState m_49966_() { return new BlockState(this); }
}
