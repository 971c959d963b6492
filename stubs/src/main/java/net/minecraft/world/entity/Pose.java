// Stand-in for Minecraft's Pose (not the real enum): only the poses the stand-in entities take.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    CROUCHING
}
