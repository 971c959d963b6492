/*
 * Applies the same hide setting and xpBar offset to the experience level number drawn by
 * ContextualBar, so the number moves together with the bar.
 */
package brinerix.bax.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.contextualbar.ContextualBar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.bax.BaxClient;

@Environment(EnvType.CLIENT)
@Mixin(ContextualBar.class)
public interface ExpLevelMixin {

    /**
     * Both the handler and the target are static, because extractExperienceLevel is a static
     * method of the interface.
     */
    @Inject(method = "extractExperienceLevel", at = @At(value = "HEAD"), cancellable = true)
    private static void preXpLevel(GuiGraphicsExtractor extractor, Font font, int level, CallbackInfo ci) {
        // Cancelling skips the RETURN hook, so no matrix may be pushed in that case.
        if (BaxClient.config.misc.hideHudElements.hideXpBar) {
            ci.cancel();
            return;
        }

        extractor.pose().pushMatrix();
        // Uses the same xpBar x and y as ExpBarMixin; changing the offset in only one of them
        // would pull the level number away from the bar.
        extractor.pose().translate(BaxClient.config.vanillaHudLayout.xpBar.x, BaxClient.config.vanillaHudLayout.xpBar.y);
    }

    @Inject(method = "extractExperienceLevel", at = @At(value = "RETURN"))
    private static void postXpLevel(GuiGraphicsExtractor extractor, Font font, int level, CallbackInfo ci) {
        // Pops the matrix pushed at HEAD, so the pose is restored for whatever is drawn next.
        extractor.pose().popMatrix();
    }
}
