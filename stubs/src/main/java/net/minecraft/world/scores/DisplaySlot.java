// Stand-in for Minecraft's DisplaySlot (not the real enum): only the sidebar.
package net.minecraft.world.scores;

public enum DisplaySlot {
    SIDEBAR
}
