// Stand-in for Minecraft's GpuDevice (not the real class): only what Bax calls.
package com.mojang.blaze3d.systems;

import brinerix.bax.mixin.client.BaxGpuDeviceAccessor;

/** The graphics device; its backend is OpenGL. Implements BaxGpuDeviceAccessor as the mixin would. */
public class GpuDevice implements BaxGpuDeviceAccessor {
    private final GpuDeviceBackend backend = new GpuDeviceBackend() {};

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo("OpenGL");
    }

    @Override
    public GpuDeviceBackend bax$getBackend() {
        return backend;
    }

    public record DeviceInfo(String backendName) {
    }
}
