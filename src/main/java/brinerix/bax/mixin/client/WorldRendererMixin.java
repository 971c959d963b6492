/*
 * After the level renderer submits its features each frame, runs the mod's world drawing. It first
 * clears the geometry and text buffers, then records the camera and partial tick for the flush
 * dispatcher. It opens the vanilla text renderer on this frame's collector, posts WorldRenderEvent
 * for listeners to draw, and then flushes the text. This order means listeners start with empty
 * buffers and a captured camera, and any text they queue is flushed within the same call.
 */
package brinerix.bax.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.bax.event.EventBus;
import brinerix.bax.event.types.WorldRenderEvent;
import brinerix.bax.utils.render.BaxFlushDispatcher;
import brinerix.bax.utils.render.BaxGeometryBuffer;
import brinerix.bax.utils.render.BaxTextBuffer;
import brinerix.bax.utils.render.VanillaTextRenderer;

@Mixin(LevelRenderer.class)
public class WorldRendererMixin {
    @Inject(method = "submitFeatures", at = @At("RETURN"))
    private void bax$afterSubmitFeatures(LevelRenderState levelRenderState, SubmitNodeCollector collector, boolean renderNodesOnly, CallbackInfo ci) {
        // Clearing first drops the previous frame's entries, so only what listeners add this frame
        // is kept.
        BaxGeometryBuffer.INSTANCE.clear();
        BaxTextBuffer.INSTANCE.clear();

        Camera camera = Minecraft.getInstance().gameRenderer.mainCamera();
        float tickProgress = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(true);

        BaxFlushDispatcher.captureCamera(camera, tickProgress, levelRenderState.cameraRenderState);
        // Must come before the event so listeners can queue text, and it is paired with the flush
        // right after the event.
        VanillaTextRenderer.begin(collector, levelRenderState.cameraRenderState);
        EventBus.post(new WorldRenderEvent(camera, tickProgress));
        VanillaTextRenderer.flush();
    }
}
