// Stand-in for Minecraft's FeatureFrameContext (not the real class): only what Bax calls.
package net.minecraft.client.renderer.feature;

public class FeatureFrameContext {
}
