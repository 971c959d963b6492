// Stand-in for Minecraft's Fluids (not the real class): only what Bax calls.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid WATER = new Fluid();
    public static final Fluid FLOWING_WATER = new Fluid();
    public static final Fluid LAVA = new Fluid();
    public static final Fluid FLOWING_LAVA = new Fluid();

    private Fluids() {}
}
