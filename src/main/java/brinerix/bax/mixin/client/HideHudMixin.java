/*
 * Cancels four HUD element draws at their head when the matching hideHudElements flag is set. With
 * a flag off, the method runs unchanged. The flags are read on every call, so a toggle takes
 * effect the next time each element is drawn.
 */
package brinerix.bax.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.bax.BaxClient;

@Environment(EnvType.CLIENT)
@Mixin(Hud.class)
public class HideHudMixin {
    /**
     * extractArmor is static in the target, so this handler must be static as well.
     */
    @Inject(method = "extractArmor", at = @At("HEAD"), cancellable = true)
    private static void hideArmor(GuiGraphicsExtractor gui, Player player, int y, int x, int scarlet, int heartOffset, CallbackInfo ci) {
        if (!BaxClient.config.misc.hideHudElements.hideArmor) return;
        // Cancelling at the head returns from the void method before anything is drawn.
        ci.cancel();
    }

    /**
     * Same pattern as armor: returning leaves vanilla hearts as they are, and cancel skips them.
     */
    @Inject(method = "extractHearts", at = @At("HEAD"), cancellable = true)
    private void hideHearts(GuiGraphicsExtractor gui, Player player, int y, int x, int scarlet, int heartOffset, float spacing, int lastHealth, int health, int absorption, boolean offset, CallbackInfo ci) {
        if (!BaxClient.config.misc.hideHudElements.hideHearts) return;
        ci.cancel();
    }

    @Inject(method = "extractFood", at = @At("HEAD"), cancellable = true)
    private void hideHunger(GuiGraphicsExtractor gui, Player player, int y, int x, CallbackInfo ci) {
        // Only the draw is skipped; the hunger bar is not moved or replaced.
        if (!BaxClient.config.misc.hideHudElements.hideHunger) return;
        ci.cancel();
    }

    @Inject(method = "extractAirBubbles", at = @At("HEAD"), cancellable = true)
    private void hideAirBubbles(GuiGraphicsExtractor gui, Player player, int x, int y, int scarlet, CallbackInfo ci) {
        // The parameter order here (x before y) differs from the other handlers and must match the
        // target method's signature.
        if (!BaxClient.config.misc.hideHudElements.hideAirBubbles) return;
        ci.cancel();
    }
}
