/*
 * Draws the menu background with the Vulkan shader on the window surface when the backend is
 * Vulkan, and otherwise with the GL shader sized to the window; backend detection is cached after
 * the first success, as in the flush dispatcher.
 */
package brinerix.bax.utils.render;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.GpuSurface;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vulkan.VulkanDevice;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import brinerix.bax.mixin.client.BaxGpuDeviceAccessor;

public class BaxMenuBackground {

    private static final Logger LOGGER = LoggerFactory.getLogger("Bax");
    private static Boolean cachedIsVulkan = null;

    public static void render() {
        Boolean vk = isVulkanBackend();
        // While the backend is still unknown, the GL path is taken.
        if (vk != null && vk) {
            try {
                GpuSurface surface = Minecraft.getInstance().windowSurface();
                BaxMenuShaderVK.render(surface);
            } catch (Throwable t) {
                // A failing Vulkan draw is logged and swallowed, so this repeats on each call.
                LOGGER.error("vk menu render fail", t);
            }
        } else {
            renderGL();
        }
    }

    private static void renderGL() {
        Minecraft mc = Minecraft.getInstance();
        int width = mc.getWindow().getWidth();
        int height = mc.getWindow().getHeight();
        BaxMenuShaderGL.render(width, height);
    }

    private static Boolean isVulkanBackend() {
        if (cachedIsVulkan != null) return cachedIsVulkan;
        try {
            GpuDevice device = RenderSystem.getDevice();
            // Not cached, so the next call checks again.
            if (device == null) return null;
            cachedIsVulkan = ((BaxGpuDeviceAccessor) device).bax$getBackend() instanceof VulkanDevice;
            return cachedIsVulkan;
        } catch (Throwable t) {
            return null;
        }
    }
}
