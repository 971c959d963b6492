// Stand-in for Minecraft's ItemStackRenderState (not the real class): only what Bax calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;

/** What an item looks like this frame; ItemModelResolver fills it, submitting draws nothing. */
public class ItemStackRenderState {
    boolean empty = true;

    public void clear() {
        empty = true;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean usesBlockLight() {
        // Always false, unlike Minecraft's, which follows the model.
        return false;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
    }
}
