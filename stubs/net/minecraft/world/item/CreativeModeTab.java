// Stand-in for Minecraft 1.20.1's CreativeModeTab (host: Minecraft's creative menu).
package net.minecraft.world.item;

public class CreativeModeTab {
}
