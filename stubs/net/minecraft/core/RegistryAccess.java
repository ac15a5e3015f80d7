// Stand-in for Minecraft 1.20.1's RegistryAccess (host: Minecraft); nothing here reads it.
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() { };
}
