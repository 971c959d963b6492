// Stand-in for Minecraft's OverlayTexture (not the real class): only what Bax calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** Packed overlay coordinates (0, 10): no hurt or flash tint. */
    public static final int NO_OVERLAY = 0xA0000;
}
