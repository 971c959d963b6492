/*
 * Undoes the stretching that a non-uniform player scale puts on held items. Just before the item
 * state submits, it looks for a scale marker on the render state. If the whole-player scale or the
 * holding arm's part scale differs from 1, the top pose matrix is rebuilt from three pieces: its
 * translation, the rotation recovered by bax$polarRotation, and one uniform scale. The normal
 * matrix is then set to that same rotation.
 */
package brinerix.bax.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.bax.features.misc.PlayerScale;
import brinerix.bax.features.misc.PlayerScaleMarker;

/**
 * Corrects held items for scaled players. Before the item is submitted, the
 * current pose is replaced by its translation and rotation with a uniform
 * scale, the average of the whole-player scale.
 */
@Environment(EnvType.CLIENT)
@Mixin(ItemInHandLayer.class)
public class HeldItemScaleMixin {
    @Inject(
            method = "submitArmWithItem",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/item/ItemStackRenderState;submit(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;III)V"
            )
    )
    private void bax$undistortHeldItem(ArmedEntityRenderState state, ItemStackRenderState itemState,
                                       ItemStack stack, HumanoidArm arm, PoseStack poseStack,
                                       SubmitNodeCollector collector, int light, CallbackInfo ci) {
        // Render states without the marker keep the vanilla transform.
        if (!(state instanceof PlayerScaleMarker m)) return;

        float gx = m.bax$scaleX(), gy = m.bax$scaleY(), gz = m.bax$scaleZ();
        float[] parts = m.bax$partScales();
        // The arm part scales only decide whether to act; they never enter the uniform scale
        // below.
        int armPart = (arm == HumanoidArm.RIGHT) ? PlayerScale.RIGHT_ARM : PlayerScale.LEFT_ARM;
        boolean scaled = gx != 1f || gy != 1f || gz != 1f
                || parts[PlayerScale.idx(armPart, 0)] != 1f
                || parts[PlayerScale.idx(armPart, 1)] != 1f
                || parts[PlayerScale.idx(armPart, 2)] != 1f;
        if (!scaled) return;

        // Example: whole-player scales 1, 2 and 3 give a uniform item scale of 2.
        float s = (gx + gy + gz) / 3f;

        PoseStack.Pose pose = poseStack.last();
        Matrix4f m4 = pose.pose();

        Vector3f translation = m4.getTranslation(new Vector3f());
        // The upper 3x3 block holds rotation mixed with scale. setFromNormalized needs a pure
        // rotation, so the scale is stripped off first.
        Matrix3f rot3 = new Matrix3f(m4);
        bax$polarRotation(rot3);
        Quaternionf rotation = new Quaternionf().setFromNormalized(rot3);

        // translationRotateScale overwrites the whole matrix with translation × rotation × uniform
        // scale, dropping any earlier non-uniform scale.
        m4.translationRotateScale(translation, rotation, s);
        // keep the normal matrix in sync with the new rotation
        pose.normal().rotation(rotation);
    }

    /**
     * Polar decomposition by iterative averaging with the inverse transpose:
     * leaves the rotation factor of the matrix in place.
     */
    @Unique
    private static void bax$polarRotation(Matrix3f x) {
        Matrix3f t = new Matrix3f();
        // Runs a fixed six rounds with no convergence test. Example: for diag(2,2,2), the inverse
        // transpose is diag(0.5), so the rounds give 1.25, then 1.025, then about 1.0003, which
        // settles on the identity. A zero scale makes the matrix singular, and then its inverse is
        // not finite.
        for (int i = 0; i < 6; i++) {
            x.invert(t);
            t.transpose();
            x.m00 = 0.5f * (x.m00 + t.m00);
            x.m01 = 0.5f * (x.m01 + t.m01);
            x.m02 = 0.5f * (x.m02 + t.m02);
            x.m10 = 0.5f * (x.m10 + t.m10);
            x.m11 = 0.5f * (x.m11 + t.m11);
            x.m12 = 0.5f * (x.m12 + t.m12);
            x.m20 = 0.5f * (x.m20 + t.m20);
            x.m21 = 0.5f * (x.m21 + t.m21);
            x.m22 = 0.5f * (x.m22 + t.m22);
        }
    }
}
