// Stand-in for Minecraft 1.20.1's Inventory (host: Minecraft): 36 slots, the selected one in the main
// hand, and the off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public ItemStack offhand = ItemStack.f_41583_;
    public int f_35977_;

    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    /** Merges into matching stacks, then fills empty slots; false when something is left over. */
    public boolean m_36054_(ItemStack stack) {
        // Merging runs through the 36 slots in order, unlike Minecraft, which tries the selected
        // slot and then the off hand first; the off hand is never filled here.
        for (ItemStack held : f_35974_) {
            if (stack.m_41619_()) break;
            if (!held.m_41619_() && held.m_41720_() == stack.m_41720_() && Objects.equals(held.m_41783_(), stack.m_41783_())) {
                int moved = Math.min(stack.m_41613_(), held.m_41720_().m_41459_() - held.m_41613_());
                held.m_41764_(held.m_41613_() + moved);
                stack.m_41764_(stack.m_41613_() - moved);
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41777_());
                stack.m_41764_(0);
            }
        }
        return stack.m_41619_();
    }

    /**
     * Saves only the 36 main slots; Minecraft also writes armor and off-hand slots.
     */
    public ListTag m_36026_(ListTag out) {
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) continue;
            CompoundTag slot = f_35974_.get(i).m_41739_(new CompoundTag());
            slot.m_128405_("Slot", i);
            out.add(slot);
        }
        return out;
    }

    public void m_36035_(ListTag in) {
        Collections.fill(f_35974_, ItemStack.f_41583_);
        for (Tag tag : in) {
            CompoundTag slot = (CompoundTag) tag;
            f_35974_.set(slot.m_128451_("Slot"), ItemStack.m_41712_(slot));
        }
    }
}
