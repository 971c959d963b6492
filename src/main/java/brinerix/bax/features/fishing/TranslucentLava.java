package brinerix.bax.features.fishing;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandler;
import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockRenderLayerMap;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import brinerix.bax.BaxClient;

/**
 * While on, lava is drawn like water: with water's see-through textures, in the configured tint,
 * on the translucent chunk layer. Otherwise it is drawn as the game draws it.
 */
public final class TranslucentLava {
    /**
     * Set from the config at start and by /lava; config screen changes take effect on the next
     * /lava. Volatile because chunks are built off the main thread.
     */
    private static volatile boolean enabled;

    private TranslucentLava() {}

    /**
     * Replaces lava's render handler with one that switches between the game's lava and water
     * handlers. Those two are no longer registered for lava, so the new handler passes texture
     * reloads on to both.
     */
    public static void registerFluidModel() {
        // Both are read before registering, so they hold the game's own handlers. Reading lava's
        // afterwards would return this wrapper.
        FluidRenderHandler lava = FluidRenderHandlerRegistry.INSTANCE.get(Fluids.LAVA);
        FluidRenderHandler water = FluidRenderHandlerRegistry.INSTANCE.get(Fluids.WATER);
        FluidRenderHandlerRegistry.INSTANCE.register(Fluids.LAVA, Fluids.FLOWING_LAVA, new FluidRenderHandler() {
            @Override
            public TextureAtlasSprite[] getFluidSprites(BlockAndTintGetter view, BlockPos pos, FluidState state) {
                // The choice is made on each call, so a change shows only in chunks built after
                // it.
                return (enabled ? water : lava).getFluidSprites(view, pos, state);
            }

            @Override
            public int getFluidColor(BlockAndTintGetter view, BlockPos pos, FluidState state) {
                // The tint is read from the config on every call; only the on/off state waits for
                // /lava.
                return enabled ? BaxClient.config.fishing.translucentLava.tintColor : lava.getFluidColor(view, pos, state);
            }

            @Override
            public void reloadTextures(TextureAtlas textureAtlas) {
                lava.reloadTextures(textureAtlas);
                water.reloadTextures(textureAtlas);
            }
        });
        // Sets the flag and chunk layer from the saved config, without the chunk rebuild that
        // update does.
        apply(BaxClient.config.fishing.translucentLava.enabled);
    }

    /** Applies the new state and has the loaded chunks rebuilt, so the lava already in view changes. */
    public static void update(boolean enabled) {
        apply(enabled);
        Minecraft.getInstance().levelRenderer.allChanged();
    }

    private static void apply(boolean on) {
        enabled = on;
        // Turning off moves lava back to the solid layer, so the textures and the layer always
        // switch together.
        BlockRenderLayerMap.putFluids(on ? ChunkSectionLayer.TRANSLUCENT : ChunkSectionLayer.SOLID,
                Fluids.LAVA, Fluids.FLOWING_LAVA);
    }
}
