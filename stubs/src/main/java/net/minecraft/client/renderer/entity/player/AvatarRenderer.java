// Stand-in for Minecraft's AvatarRenderer (not the real class): the two steps that PlayerScaleRenderMixin joins.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

/** Draws nothing: the host calls these as the living-entity renderer does, once a frame per player. */
public class AvatarRenderer {

    /** Copies what the model needs from the player into its render state. */
    public void extractRenderState(Avatar entity, AvatarRenderState state, float partialTick) {
    }

    /** The per-entity scale of the pose, before the model is drawn. */
    protected void scale(AvatarRenderState state, PoseStack poseStack) {
    }
}
