/*
 * Draws a lock icon over each slot that SlotLocking reports as locked. It does this after the
 * screen has drawn the slot itself, so the icon sits on top.
 */
package brinerix.bax.mixin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.bax.features.misc.SlotLocking;

@Mixin(AbstractContainerScreen.class)
public class ContainerSlotExtractMixin {

    /**
     * A texture in the mod's own "bax" namespace; the blit below draws its whole 16 by 16 area.
     */
    private static final Identifier BAX$LOCK = Identifier.fromNamespaceAndPath("bax", "textures/gui/slotlocking/lock.png");

    // Arg order: (pipeline, texture, screenX, screenY, u, v, width, height, texW, texH, color); the lock is drawn half-transparent.
    @Inject(method = "extractSlot", at = @At("TAIL"))
    private void bax$drawLockIcon(GuiGraphicsExtractor context, Slot slot, int mouseX, int mouseY, CallbackInfo ci) {
        // Unlocked slots return at once, so they draw exactly as they normally would.
        if (!SlotLocking.isLocked(slot)) return;
        // Takes a 16 by 16 source region at u,v 0,0 from a 16 by 16 texture, so the full image is
        // drawn once at item size at slot.x, slot.y.
        context.blit(
                RenderPipelines.GUI_TEXTURED,
                BAX$LOCK,
                slot.x, slot.y,
                0.0f, 0.0f,
                16, 16,
                16, 16,
                0x80FFFFFF
        );
    }
}
