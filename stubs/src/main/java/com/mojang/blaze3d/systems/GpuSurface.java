// Stand-in for Minecraft's GpuSurface (not the real class): only what Bax calls.
package com.mojang.blaze3d.systems;

import brinerix.bax.mixin.client.BaxGpuSurfaceAccessor;

/** The window's drawing surface; its backend is OpenGL. Implements BaxGpuSurfaceAccessor as the mixin would. */
public class GpuSurface implements BaxGpuSurfaceAccessor {
    private final GpuSurfaceBackend backend = new GpuSurfaceBackend() {};

    @Override
    public GpuSurfaceBackend bax$getBackend() {
        return backend;
    }
}
