/*
 * Shifts five vanilla HUD elements by configured offsets. Each head hook pushes the GUI pose and
 * translates it by that element's offset from vanillaHudLayout, and the matching return hook pops
 * it. Every push must be paired with a pop, or later HUD drawing would inherit the translation.
 */
package brinerix.bax.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.bax.BaxClient;
import brinerix.bax.config.BaxConfig;

@Environment(EnvType.CLIENT)
@Mixin(Hud.class)
public class VanillaHudMixin {
    /**
     * RETURN injects before every return in the target, including early ones, so each push here
     * gets its pop.
     */
    @Inject(method = "extractItemHotbar", at = @At("HEAD"))
    private void preHotbar(GuiGraphicsExtractor graphics, DeltaTracker tracker, CallbackInfo ci) {
        push(graphics, BaxClient.config.vanillaHudLayout.hotbar);
    }
    @Inject(method = "extractItemHotbar", at = @At("RETURN"))
    private void postHotbar(GuiGraphicsExtractor graphics, DeltaTracker tracker, CallbackInfo ci) {
        graphics.pose().popMatrix();
    }

    /**
     * Health uses the same push and pop pairing with the health offset.
     */
    @Inject(method = "extractPlayerHealth", at = @At("HEAD"))
    private void preHealth(GuiGraphicsExtractor graphics, CallbackInfo ci) {
        push(graphics, BaxClient.config.vanillaHudLayout.health);
    }
    @Inject(method = "extractPlayerHealth", at = @At("RETURN"))
    private void postHealth(GuiGraphicsExtractor graphics, CallbackInfo ci) {
        graphics.pose().popMatrix();
    }

    /**
     * The selected item name is moved by its own offset, apart from the hotbar.
     */
    @Inject(method = "extractSelectedItemName", at = @At("HEAD"))
    private void preItemName(GuiGraphicsExtractor graphics, CallbackInfo ci) {
        push(graphics, BaxClient.config.vanillaHudLayout.itemName);
    }
    @Inject(method = "extractSelectedItemName", at = @At("RETURN"))
    private void postItemName(GuiGraphicsExtractor graphics, CallbackInfo ci) {
        graphics.pose().popMatrix();
    }

    /**
     * Moves the overlay message, which the config calls the action bar.
     */
    @Inject(method = "extractOverlayMessage", at = @At("HEAD"))
    private void preActionBar(GuiGraphicsExtractor graphics, DeltaTracker tracker, CallbackInfo ci) {
        push(graphics, BaxClient.config.vanillaHudLayout.actionBar);
    }
    @Inject(method = "extractOverlayMessage", at = @At("RETURN"))
    private void postActionBar(GuiGraphicsExtractor graphics, DeltaTracker tracker, CallbackInfo ci) {
        graphics.pose().popMatrix();
    }

    /**
     * Boss bars are moved as one block by a single offset.
     */
    @Inject(method = "extractBossOverlay", at = @At("HEAD"))
    private void preBossBar(GuiGraphicsExtractor graphics, DeltaTracker tracker, CallbackInfo ci) {
        push(graphics, BaxClient.config.vanillaHudLayout.bossBar);
    }
    @Inject(method = "extractBossOverlay", at = @At("RETURN"))
    private void postBossBar(GuiGraphicsExtractor graphics, DeltaTracker tracker, CallbackInfo ci) {
        graphics.pose().popMatrix();
    }

    /**
     * Example: an offset of (10, −5) shifts everything drawn before the matching pop by 10 in x
     * and −5 in y.
     */
    private static void push(GuiGraphicsExtractor graphics, BaxConfig.VanillaOffset offset) {
        graphics.pose().pushMatrix();
        graphics.pose().translate(offset.x, offset.y);
    }
}
