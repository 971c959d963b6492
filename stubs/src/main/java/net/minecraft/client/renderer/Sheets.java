// Stand-in for Minecraft's Sheets (not the real class): only what Bax calls.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderType;

/** The item render types; each call returns the same instance. */
public class Sheets {
    private static final RenderType CUTOUT_ITEM = new RenderType();
    private static final RenderType TRANSLUCENT_ITEM = new RenderType();
    private static final RenderType CUTOUT_BLOCK_ITEM = new RenderType();
    private static final RenderType TRANSLUCENT_BLOCK_ITEM = new RenderType();

    public static RenderType cutoutItemSheet() {
        return CUTOUT_ITEM;
    }

    public static RenderType translucentItemSheet() {
        return TRANSLUCENT_ITEM;
    }

    public static RenderType cutoutBlockItemSheet() {
        return CUTOUT_BLOCK_ITEM;
    }

    public static RenderType translucentBlockItemSheet() {
        return TRANSLUCENT_BLOCK_ITEM;
    }
}
