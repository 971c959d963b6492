package brinerix.bax.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.bax.features.misc.PlayerScale;
import brinerix.bax.features.misc.PlayerScaleMarker;

/**
 * Whole-player scaling. The scale resolved for each player is stored in its
 * render state, and the per-entity scale step stretches the pose by it, lifted
 * so that stretched legs and body keep the feet on the ground.
 */
@Environment(EnvType.CLIENT)
@Mixin(AvatarRenderer.class)
public class PlayerScaleRenderMixin {
    /**
     * This runs after vanilla has filled the state. The scale is resolved again each time a state
     * is extracted, so config or API changes apply on the next frame.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"))
    private void bax$resolveScale(Avatar avatar, AvatarRenderState state, float partialTick, CallbackInfo ci) {
        PlayerScale.Scale s = PlayerScale.resolve(avatar);
        ((PlayerScaleMarker) (Object) state).bax$setScale(s.gx(), s.gy(), s.gz(), s.parts());
    }

    /**
     * Runs at the end of vanilla's scale step, so this stretch multiplies whatever vanilla already
     * applied.
     */
    @Inject(method = "scale(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;)V", at = @At("TAIL"))
    private void bax$scalePose(AvatarRenderState state, PoseStack poseStack, CallbackInfo ci) {
        PlayerScaleMarker m = (PlayerScaleMarker) (Object) state;
        // The scale is rebuilt from the state instead of being resolved again, so both steps use
        // the same factors for this frame.
        PlayerScale.Scale s = new PlayerScale.Scale(m.bax$scaleX(), m.bax$scaleY(), m.bax$scaleZ(), m.bax$partScales());
        // A neutral scale leaves the vanilla pose untouched.
        if (s.isNeutral()) return;
        // The pose is upside down at this step, so the lift goes towards -y; it is applied before
        // the scale because the offset already counts gy.
        poseStack.translate(0.0F, -PlayerScale.footGroundingOffset(s.gy(), s.parts()), 0.0F);
        poseStack.scale(s.gx(), s.gy(), s.gz());
    }
}
