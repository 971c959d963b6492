// Stand-in for Fabric API's FluidRenderHandlerRegistry (not the real library): the handler of each fluid.
package net.fabricmc.fabric.api.client.render.fluid.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidRenderHandlerRegistry {
    public static final FluidRenderHandlerRegistry INSTANCE = new FluidRenderHandlerRegistry();

    private final Map<Fluid, FluidRenderHandler> handlers = new HashMap<>();

    /** Starts with the game's own water and lava handlers (no sprites are loaded here). */
    private FluidRenderHandlerRegistry() {
        // These arrays hold only nulls; Fabric's built-in handlers return loaded sprites.
        register(Fluids.WATER, Fluids.FLOWING_WATER, (view, pos, state) -> new TextureAtlasSprite[3]);
        register(Fluids.LAVA, Fluids.FLOWING_LAVA, (view, pos, state) -> new TextureAtlasSprite[2]);
    }

    /** The fluid's handler, or null. */
    public FluidRenderHandler get(Fluid fluid) {
        return handlers.get(fluid);
    }

    /** Replaces any handler the two fluids had. */
    public void register(Fluid still, Fluid flowing, FluidRenderHandler handler) {
        handlers.put(still, handler);
        handlers.put(flowing, handler);
    }
}
