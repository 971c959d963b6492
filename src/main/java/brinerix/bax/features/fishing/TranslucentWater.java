package brinerix.bax.features.fishing;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandler;
import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import brinerix.bax.BaxClient;

/**
 * While on, water is drawn in the configured tint instead of its biome colour. Water is already on
 * the translucent chunk layer, so only the tint changes; the setting is read as chunks are built.
 */
public final class TranslucentWater {

    private TranslucentWater() {}

    /** Replaces water's render handler with one that keeps the game's water textures. */
    public static void registerFluidModel() {
        // Read before registering, so this is the game's handler and not the wrapper. Delegating
        // to the wrapper would call it recursively.
        FluidRenderHandler water = FluidRenderHandlerRegistry.INSTANCE.get(Fluids.WATER);
        FluidRenderHandlerRegistry.INSTANCE.register(Fluids.WATER, Fluids.FLOWING_WATER, new FluidRenderHandler() {
            @Override
            public TextureAtlasSprite[] getFluidSprites(BlockAndTintGetter view, BlockPos pos, FluidState state) {
                return water.getFluidSprites(view, pos, state);
            }

            @Override
            public int getFluidColor(BlockAndTintGetter view, BlockPos pos, FluidState state) {
                // Read on every call, so config changes reach chunks built later; chunks already
                // built keep their colour until they are rebuilt.
                var cfg = BaxClient.config.fishing.translucentWater;
                return cfg.enabled ? cfg.tintColor : water.getFluidColor(view, pos, state);
            }

            @Override
            public void reloadTextures(TextureAtlas textureAtlas) {
                // Only water's textures are reloaded, because getFluidSprites always delegates to
                // the game's water handler.
                water.reloadTextures(textureAtlas);
            }
        });
    }
}
