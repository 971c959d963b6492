// Stand-in for Fabric API's FluidRenderHandler (not the real library): only what Bax calls.
package net.fabricmc.fabric.api.client.render.fluid.v1;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.material.FluidState;

/** How a fluid is drawn: its sprites (still, flowing, overlay) and its tint (-1 for none). */
public interface FluidRenderHandler {
    TextureAtlasSprite[] getFluidSprites(BlockAndTintGetter view, BlockPos pos, FluidState state);

    default int getFluidColor(BlockAndTintGetter view, BlockPos pos, FluidState state) {
        return -1;
    }

    /** Called on resource reload for each registered handler. */
    default void reloadTextures(TextureAtlas textureAtlas) {
    }
}
