// Stand-in for Minecraft's Fluid (not the real class): only what Bax calls.
package net.minecraft.world.level.material;

public class Fluid {
}
