// Stand-in for Minecraft's VulkanGpuSurface (not the real class): only what Bax calls.
package com.mojang.blaze3d.vulkan;

import com.mojang.blaze3d.systems.GpuSurfaceBackend;

import it.unimi.dsi.fastutil.longs.LongList;

import brinerix.bax.mixin.client.BaxVulkanGpuSurfaceAccessor;

/** The Vulkan swapchain surface; never created on the stand-in. Implements BaxVulkanGpuSurfaceAccessor as the mixin would. */
public class VulkanGpuSurface implements GpuSurfaceBackend, BaxVulkanGpuSurfaceAccessor {
    private LongList swapchainImages;
    private int currentImageIndex;
    private int swapchainImageFormat;
    private int swapchainWidth;
    private int swapchainHeight;

    @Override public LongList bax$getSwapchainImages() { return swapchainImages; }
    @Override public int bax$getCurrentImageIndex() { return currentImageIndex; }
    @Override public int bax$getSwapchainImageFormat() { return swapchainImageFormat; }
    @Override public int bax$getSwapchainWidth() { return swapchainWidth; }
    @Override public int bax$getSwapchainHeight() { return swapchainHeight; }
}
