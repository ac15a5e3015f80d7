/*
 * Block that opens a client screen when used: the resolution picker if the player's m_6144_ flag
 * is set, otherwise the control panel.
 */
package dev.brivania;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public final class ControlConsoleBlock extends Block {
    public ControlConsoleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Screens open only when level.f_46443_ holds; in every case the method returns the result
        // that m_19078_ builds from that same flag.
        if (level.f_46443_) {
            // The flag is read outside the lambda, so the client-only code captures a plain
            // boolean. DistExecutor runs the inner supplier only on the client distribution, which
            // keeps ClientHooks off a dedicated server.
            boolean quality = player.m_6144_();
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                if (quality) {
                    ClientHooks.openResolutionPicker(false);
                } else {
                    ClientHooks.openControlPanel(false);
                }
            });
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
