// Stand-in for Minecraft's ItemDisplayContext (not the real enum): where an item is drawn.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    GUI
}
