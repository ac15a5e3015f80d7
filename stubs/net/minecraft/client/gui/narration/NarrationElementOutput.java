// Stand-in for Minecraft 1.20.1's NarrationElementOutput (host: Minecraft's narrator); nothing is read out here.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
