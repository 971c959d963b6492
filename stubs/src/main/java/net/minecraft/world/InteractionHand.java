// Stand-in for Minecraft's InteractionHand (not the real enum): the hand used.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
