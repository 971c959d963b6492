// Stand-in for Minecraft's FeatureRenderDispatcher (not the real class): only what Bax calls.
package net.minecraft.client.renderer.feature;

/** Draws what was submitted since its last call; drawing does nothing here. */
public class FeatureRenderDispatcher {
    public void renderAllFeatures() {
    }
}
