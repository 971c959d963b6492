// Stand-in for Minecraft's GpuSurfaceBackend (not the real interface): only what Bax calls.
package com.mojang.blaze3d.systems;

/** The graphics API behind a GpuSurface (OpenGL or Vulkan). */
public interface GpuSurfaceBackend {
}
