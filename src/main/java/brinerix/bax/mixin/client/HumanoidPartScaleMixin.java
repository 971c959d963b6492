/*
 * After HumanoidModel.setupAnim, reads the 18 per-part scales from the render state and writes
 * them into the scale fields of the six model parts. It then shifts the arm and leg positions, and
 * the crouch offsets, by amounts derived from the body and arm scales, so the limbs stay at the
 * body's edges. When every value is 1 it returns early.
 */
package brinerix.bax.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.bax.features.misc.PlayerScale;
import brinerix.bax.features.misc.PlayerScaleMarker;

/**
 * Per-part player scaling. Each part's {@code xScale/yScale/zScale} is
 * overwritten after the animation is set up, and the part positions are
 * shifted so the scaled parts stay attached to each other. With all scales at
 * 1.0 nothing is changed.
 */
@Environment(EnvType.CLIENT)
@Mixin(HumanoidModel.class)
public abstract class HumanoidPartScaleMixin {
    @Shadow public ModelPart head;
    @Shadow public ModelPart body;
    @Shadow public ModelPart rightArm;
    @Shadow public ModelPart leftArm;
    @Shadow public ModelPart rightLeg;
    @Shadow public ModelPart leftLeg;

    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V", at = @At("TAIL"))
    private void bax$scaleParts(HumanoidRenderState state, CallbackInfo ci) {
        // The marker is mixed into LivingEntityRenderState, so every humanoid render state carries
        // it. The cast through Object is needed because the compiler sees no link between the two
        // types.
        PlayerScaleMarker m = (PlayerScaleMarker) (Object) state;
        float[] p = m.bax$partScales();
        boolean neutral = true;
        // The 18 values are 6 parts times 3 axes, the same length as the array in
        // PlayerScaleStateMixin.
        for (int i = 0; i < 18 && neutral; i++) {
            if (p[i] != 1.0F) neutral = false;
        }
        if (neutral) return;

        bax$set(head, p, PlayerScale.HEAD);
        bax$set(body, p, PlayerScale.BODY);
        bax$set(rightArm, p, PlayerScale.RIGHT_ARM);
        bax$set(leftArm, p, PlayerScale.LEFT_ARM);
        bax$set(rightLeg, p, PlayerScale.RIGHT_LEG);
        bax$set(leftLeg, p, PlayerScale.LEFT_LEG);

        // move arms and legs with the scaled body width and height
        float bodyX = p[PlayerScale.idx(PlayerScale.BODY, 0)];
        float bodyY = p[PlayerScale.idx(PlayerScale.BODY, 1)];
        // Example: an arm Y scale of 1.5 adds 2 × 1.5 − 2 = 1 to that arm's y; a scale of 1 adds
        // 0.
        rightArm.y += 2.0F * p[PlayerScale.idx(PlayerScale.RIGHT_ARM, 1)] - 2.0F;
        leftArm.y += 2.0F * p[PlayerScale.idx(PlayerScale.LEFT_ARM, 1)] - 2.0F;
        // Example: body X scale 1.5 with arm X scales of 1 gives 5 − 6 − 1 = −2 for the right arm
        // and 6 + 1 − 5 = +2 for the left, moving both arms outward by 2. All ones give 0.
        rightArm.x += 5.0F - 4.0F * bodyX - p[PlayerScale.idx(PlayerScale.RIGHT_ARM, 0)];
        leftArm.x += 4.0F * bodyX + p[PlayerScale.idx(PlayerScale.LEFT_ARM, 0)] - 5.0F;
        // Example: body X scale 2 moves the right leg by −1.9 and the left leg by +1.9.
        rightLeg.x += -1.9F * (bodyX - 1.0F);
        leftLeg.x += 1.9F * (bodyX - 1.0F);
        // Example: body Y scale 1.5 moves both legs by 6 along y.
        rightLeg.y += 12.0F * (bodyY - 1.0F);
        leftLeg.y += 12.0F * (bodyY - 1.0F);
        if (state.isCrouching) {
            // scale the crouch offsets with the body height
            float k = bodyY - 1.0F;
            body.y += 3.2F * k;
            head.y += 4.2F * k;
            rightArm.y += 3.2F * k;
            leftArm.y += 3.2F * k;
            rightLeg.z += 4.0F * k;
            leftLeg.z += 4.0F * k;
        }
    }

    /**
     * idx here is the part number, not an array index; PlayerScale.idx turns a part and an axis
     * into the position in the flat array.
     */
    @Unique
    private static void bax$set(ModelPart part, float[] p, int idx) {
        part.xScale = p[PlayerScale.idx(idx, 0)];
        part.yScale = p[PlayerScale.idx(idx, 1)];
        part.zScale = p[PlayerScale.idx(idx, 2)];
    }
}
