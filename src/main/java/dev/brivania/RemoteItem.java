package dev.brivania;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * Handheld remote: use opens the remote screen, sneak-use the resolution picker.
 */
public final class RemoteItem extends Item {
    public RemoteItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // As on the console block, the UI opens only on the logical client.
        if (level.f_46443_) {
            boolean quality = player.m_6144_();
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                if (quality) {
                    ClientHooks.openResolutionPicker(true);
                } else {
                    ClientHooks.openControlPanel(true);
                }
            });
        }
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }
}
