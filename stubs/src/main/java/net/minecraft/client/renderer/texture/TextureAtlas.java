// Stand-in for Minecraft's TextureAtlas (not the real class): only what Bax calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlas {
}
