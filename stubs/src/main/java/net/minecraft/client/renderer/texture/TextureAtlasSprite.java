// Stand-in for Minecraft's TextureAtlasSprite (not the real class): only what Bax calls.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
