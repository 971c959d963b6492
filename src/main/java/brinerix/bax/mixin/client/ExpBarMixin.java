/*
 * Hides the experience bar when hideXpBar is set, and otherwise moves it by the configured xpBar
 * offset. Each of the two draw methods gets a HEAD hook that pushes the pose matrix and
 * translates, and a RETURN hook that pops it. Each push must be matched by a pop, or the pose
 * stack stays shifted for everything drawn after the bar.
 */
package brinerix.bax.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.contextualbar.ExperienceBar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.bax.BaxClient;

@Environment(EnvType.CLIENT)
@Mixin(ExperienceBar.class)
public class ExpBarMixin {

    @Inject(method = "extractBackground", at = @At(value = "HEAD"), cancellable = true)
    private void preExtractBackground(GuiGraphicsExtractor extractor, DeltaTracker deltaTracker, CallbackInfo ci) {
        // Cancelling skips the RETURN hook, so no matrix may be pushed in that case.
        if (BaxClient.config.misc.hideHudElements.hideXpBar) {
            ci.cancel();
            return;
        }

        extractor.pose().pushMatrix();
        // The offset shifts everything drawn in this call; for example x 10 and y -5 move the bar
        // 10 pixels right and 5 up.
        extractor.pose().translate(BaxClient.config.vanillaHudLayout.xpBar.x, BaxClient.config.vanillaHudLayout.xpBar.y);
    }

    @Inject(method = "extractBackground", at = @At(value = "RETURN"))
    private void postExtractBackground(GuiGraphicsExtractor extractor, DeltaTracker deltaTracker, CallbackInfo ci) {
        // A RETURN injection runs at every return point of the method, so each push from the HEAD
        // hook gets its pop.
        extractor.pose().popMatrix();
    }

    @Inject(method = "extractRenderState", at = @At(value = "HEAD"), cancellable = true)
    private void preExtractRenderState(GuiGraphicsExtractor extractor, DeltaTracker deltaTracker, CallbackInfo ci) {
        if (BaxClient.config.misc.hideHudElements.hideXpBar) {
            ci.cancel();
            return;
        }

        extractor.pose().pushMatrix();
        // Same translation as the background, so the bar's fill stays lined up with its
        // background.
        extractor.pose().translate(BaxClient.config.vanillaHudLayout.xpBar.x, BaxClient.config.vanillaHudLayout.xpBar.y);
    }

    @Inject(method = "extractRenderState", at = @At(value = "RETURN"))
    private void postExtractRenderState(GuiGraphicsExtractor extractor, DeltaTracker deltaTracker, CallbackInfo ci) {
        extractor.pose().popMatrix();
    }
}
