// Stand-in for Fabric API's BlockRenderLayerMap (not the real library): the chunk layer each fluid is drawn on.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class BlockRenderLayerMap {
    /** Water is translucent in the game; every other fluid is solid until put on a layer. */
    private static final Map<Fluid, ChunkSectionLayer> FLUIDS = new HashMap<>(Map.of(
            Fluids.WATER, ChunkSectionLayer.TRANSLUCENT, Fluids.FLOWING_WATER, ChunkSectionLayer.TRANSLUCENT));

    private BlockRenderLayerMap() {}

    public static void putFluids(ChunkSectionLayer layer, Fluid... fluids) {
        for (Fluid fluid : fluids) FLUIDS.put(fluid, layer);
    }

    /** The fluid's layer (for the host and tests; the game reads it when building chunks). */
    public static ChunkSectionLayer getLayer(Fluid fluid) {
        return FLUIDS.getOrDefault(fluid, ChunkSectionLayer.SOLID);
    }
}
