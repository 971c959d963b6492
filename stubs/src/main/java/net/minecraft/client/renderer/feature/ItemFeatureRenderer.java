// Stand-in for Minecraft's ItemFeatureRenderer (not the real class): only what Bax calls.
package net.minecraft.client.renderer.feature;

public class ItemFeatureRenderer {
    /** One item submitted for drawing, with its tint colours per layer. */
    public record Submit(int[] tintLayers) {
    }
}
