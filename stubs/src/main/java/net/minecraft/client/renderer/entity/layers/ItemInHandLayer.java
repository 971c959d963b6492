// Stand-in for Minecraft's ItemInHandLayer (not the real class): only what Bax calls.
package net.minecraft.client.renderer.entity.layers;

public class ItemInHandLayer {
}
