/*
 * Routes each frame's flush and camera capture either to the Vulkan renderer or to the OpenGL
 * path, depending on whether the device backend, read through BaxGpuDeviceAccessor, is a
 * VulkanDevice. The answer is cached after the first successful detection. Until the device
 * exists, flush skips the frame and no GL capture is made. The GL classes are reached only by name
 * through reflection, and the flusher instance and the captureCamera Method are kept in static
 * fields after first use.
 */
package brinerix.bax.utils.render;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.GpuSurface;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vulkan.VulkanDevice;

import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.slf4j.LoggerFactory;

import brinerix.bax.mixin.client.BaxGpuDeviceAccessor;

/**
 * Delegates flush() to BaxVulkanRenderer or the GL flusher based on the active backend.
 *
 * The GL-side classes are not referenced directly; they are loaded lazily via reflection.
 */
public class BaxFlushDispatcher {

    /**
     * Three states: null while unknown, then fixed at true or false for the rest of the run.
     */
    private static Boolean cachedIsVulkan = null;
    /**
     * Set once; a failed load stores a no-op, so the error is logged only once and later GL frames
     * do nothing.
     */
    private static Runnable glFlusher = null;
    private static Method glCaptureCamera = null;

    public static void flush(GpuSurface surface) {
        Boolean vk = isVulkanBackend();
        if (vk == null) return; // RenderSystem not ready, skip this frame
        if (vk) {
            BaxVulkanRenderer.flush(surface);
        } else {
            getGLFlusher().run();
        }
    }

    /**
     * The Vulkan renderer receives the camera on every call, whatever the backend; the GL renderer
     * receives it only once the backend is known to be OpenGL.
     */
    public static void captureCamera(Camera camera, float tickDelta, CameraRenderState cameraState) {
        BaxVulkanRenderer.captureCamera(camera, tickDelta, cameraState);
        Boolean vk = isVulkanBackend();
        if (vk != null && !vk) invokeGLCaptureCamera(camera, tickDelta, cameraState);
    }

    private static void invokeGLCaptureCamera(Camera camera, float tickDelta, CameraRenderState cameraState) {
        try {
            // If the class or method lookup throws, the field stays null, so the lookup and its
            // error log repeat on every call.
            if (glCaptureCamera == null) {
                Class<?> cls = Class.forName("brinerix.bax.utils.render.BaxOpenGLRenderer");
                glCaptureCamera = cls.getMethod("captureCamera", Camera.class, float.class, CameraRenderState.class);
            }
            // A null receiver works here because captureCamera is a public static method.
            glCaptureCamera.invoke(null, camera, tickDelta, cameraState);
        } catch (Exception e) {
            LoggerFactory.getLogger("Bax").error("[Bax] Failed to invoke GL captureCamera", e);
        }
    }

    private static Runnable getGLFlusher() {
        if (glFlusher != null) return glFlusher;
        try {
            Class<?> cls = Class.forName("brinerix.bax.utils.render.BaxGLFlusher");
            glFlusher = (Runnable) cls.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LoggerFactory.getLogger("Bax").error("[Bax] Failed to load GL flusher", e);
            glFlusher = () -> {}; // no-op fallback
        }
        return glFlusher;
    }

    private static Boolean isVulkanBackend() {
        if (cachedIsVulkan != null) return cachedIsVulkan;
        try {
            GpuDevice device = RenderSystem.getDevice();
            if (device == null) return null; // Not ready yet, don't cache
            cachedIsVulkan = ((BaxGpuDeviceAccessor) device).bax$getBackend() instanceof VulkanDevice;
            LoggerFactory.getLogger("Bax").info("[Bax] Backend detected: {}", cachedIsVulkan ? "Vulkan" : "OpenGL");
            return cachedIsVulkan;
        } catch (Throwable t) {
            return null; // RenderSystem not initialized yet
        }
    }
}
