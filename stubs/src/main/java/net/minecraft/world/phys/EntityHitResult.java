// Stand-in for Minecraft's EntityHitResult (not the real class): the entity a click hit (only passed along here).
package net.minecraft.world.phys;

public class EntityHitResult {
}
