/*
 * Runs BaxFlushDispatcher.flush on a GpuSurface at the start of each present call. It logs only
 * the first three calls and logs any error the flush throws.
 */
package brinerix.bax.mixin.client;

import com.mojang.blaze3d.systems.GpuSurface;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.bax.utils.render.BaxFlushDispatcher;

@Mixin(GpuSurface.class)
public class BaxGpuSurfaceMixin {

    /**
     * Shared by all surfaces; it counts logged calls and stops growing at 3.
     */
    private static int presentLogCount = 0;

    @Inject(method = "present", at = @At("HEAD"))
    private void bax$flush(CallbackInfo ci) {
        if (presentLogCount < 3) {
            presentLogCount++;
            org.slf4j.LoggerFactory.getLogger("Bax").info("[Bax] present() mixin fired #{}", presentLogCount);
        }
        // Catches Throwable so that a failed flush is only logged and present still goes on.
        try {
            BaxFlushDispatcher.flush((GpuSurface) (Object) this);
        } catch (Throwable t) {
            org.slf4j.LoggerFactory.getLogger("Bax").error("[Bax] flush error", t);
        }
    }
}
