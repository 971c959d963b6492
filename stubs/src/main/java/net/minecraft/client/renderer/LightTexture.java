// Stand-in for Minecraft's LightTexture (not the real class): only what Bax calls.
package net.minecraft.client.renderer;

public class LightTexture {
    /** Packed light: block and sky light both 15. */
    public static final int FULL_BRIGHT = 0xF000F0;
}
