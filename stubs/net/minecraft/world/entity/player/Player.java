// Stand-in for Minecraft 1.20.1's Player (host: Minecraft); profile, inventory, adding and dropping.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** Forge: the sub-tag of the persistent data that a respawned player keeps. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final GameProfile profile;
    private Inventory inventory = new Inventory();
    /** What this player dropped to the ground. */
    public final List<ItemStack> dropped = new ArrayList<>();

    protected Player(Level level, GameProfile profile) {
        super(profile.getId(), level);
        this.profile = profile;
    }

    public GameProfile m_36316_() { return profile; }
    public Inventory m_150109_() { return inventory; }
    public void setInventory(Inventory inventory) { this.inventory = inventory; }
    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }
    public void m_36176_(ItemStack stack, boolean traceItem) { dropped.add(stack); }

    @Override public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.offhand;
    }

    @Override public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else inventory.offhand = stack;
    }
}
