// Stand-in for Minecraft's GpuDeviceBackend (not the real interface): only what Bax calls.
package com.mojang.blaze3d.systems;

/** The graphics API behind a GpuDevice (OpenGL or Vulkan). */
public interface GpuDeviceBackend {
}
