// Stand-in for Minecraft's ClickType (not the real enum): the kind of slot click.
package net.minecraft.world.inventory;

public enum ClickType {
    /**
     * Only PICKUP here; Minecraft has more kinds.
     */
    PICKUP
}
