/*
 * Keeps the cursor where it was when the mouse was last grabbed. When noCursorReset is on, a grab
 * saves the current position to NoCursorReset. A later release with a recent saved position clamps
 * that position to the window, places the cursor there, and cancels the vanilla release. It also
 * implements CursorAccess, so other code can move the visible cursor.
 */
package brinerix.bax.mixin.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.bax.BaxClient;
import brinerix.bax.features.misc.CursorAccess;
import brinerix.bax.features.misc.NoCursorReset;

@Mixin(MouseHandler.class)
public class NoCursorResetMixin implements CursorAccess {
    @Shadow private double xpos, ypos;
    @Shadow private boolean mouseGrabbed;
    @Shadow @Final private Minecraft minecraft;

    @Override
    public void bax$setCursorPos(double x, double y) {
        Window window = minecraft.getWindow();
        // Clamped to the window, e.g. x = −5 becomes 0.
        double cx = Math.max(0, Math.min(x, window.getScreenWidth()));
        double cy = Math.max(0, Math.min(y, window.getScreenHeight()));
        xpos = cx;
        ypos = cy;
        // xpos and ypos are set first, so the handler's stored position matches where the cursor
        // is placed.
        InputConstants.grabOrReleaseMouse(window, InputConstants.CURSOR_NORMAL, cx, cy);
    }

    @Inject(method = "grabMouse", at = @At("HEAD"))
    private void bax$saveCursor(CallbackInfo ci) {
        if (!BaxClient.config.misc.noCursorReset) return;
        // Saves only when going from released to grabbed, so a repeat grab does not overwrite the
        // saved spot with the position held while grabbed.
        if (mouseGrabbed) return;
        NoCursorReset.save(xpos, ypos);
    }

    @Inject(method = "releaseMouse", at = @At("HEAD"), cancellable = true)
    private void bax$restoreCursor(CallbackInfo ci) {
        if (!BaxClient.config.misc.noCursorReset) return;
        if (!mouseGrabbed) return;
        // Without a recent save, the vanilla release runs unchanged.
        if (!NoCursorReset.hasRecent()) return;
        Window window = minecraft.getWindow();
        double sx = NoCursorReset.x();
        double sy = NoCursorReset.y();

        sx = Math.max(0, Math.min(sx, window.getScreenWidth()));
        sy = Math.max(0, Math.min(sy, window.getScreenHeight()));

        // The vanilla release is cancelled below, so the grabbed flag and stored position are set
        // here.
        mouseGrabbed = false;
        xpos = sx;
        ypos = sy;

        InputConstants.grabOrReleaseMouse(window, InputConstants.CURSOR_NORMAL, sx, sy);

        ci.cancel();
    }
}
