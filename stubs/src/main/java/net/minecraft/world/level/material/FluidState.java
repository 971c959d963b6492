// Stand-in for Minecraft's FluidState (not the real class): only what Bax calls.
package net.minecraft.world.level.material;

public class FluidState {
}
