// Stand-in for Minecraft's VulkanDevice (not the real class): only what Bax calls.
package com.mojang.blaze3d.vulkan;

import com.mojang.blaze3d.systems.GpuDeviceBackend;

import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkQueue;

/** The Vulkan backend; the stand-in device is OpenGL, so none exists. */
public interface VulkanDevice extends GpuDeviceBackend {
    VkDevice vkDevice();

    /** The VMA allocator handle. */
    long vma();

    Queue graphicsQueue();

    record Queue(VkQueue vkQueue, int queueFamilyIndex) {
    }
}
