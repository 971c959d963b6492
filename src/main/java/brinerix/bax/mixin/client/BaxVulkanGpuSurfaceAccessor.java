/*
 * Mixin accessor that reads VulkanGpuSurface's private swapchain state: the list of swapchain
 * images, the current image index, and the swapchain's image format, width and height.
 */
package brinerix.bax.mixin.client;

import com.mojang.blaze3d.vulkan.VulkanGpuSurface;

import it.unimi.dsi.fastutil.longs.LongList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the swapchain fields of {@link VulkanGpuSurface}.
 */
@Mixin(VulkanGpuSurface.class)
public interface BaxVulkanGpuSurfaceAccessor {
    @Accessor("swapchainImages")
    LongList bax$getSwapchainImages();

    @Accessor("currentImageIndex")
    int bax$getCurrentImageIndex();

    @Accessor("swapchainImageFormat")
    int bax$getSwapchainImageFormat();

    @Accessor("swapchainWidth")
    int bax$getSwapchainWidth();

    @Accessor("swapchainHeight")
    int bax$getSwapchainHeight();
}
