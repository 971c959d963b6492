// Stand-in for Minecraft's RegistryAccess (not the real interface): the world's registries (the built-in ones here).
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
