// Stand-in for Forge's NetworkDirection (host: Forge 47's network).
package net.minecraftforge.network;

public enum NetworkDirection { PLAY_TO_CLIENT, PLAY_TO_SERVER }
