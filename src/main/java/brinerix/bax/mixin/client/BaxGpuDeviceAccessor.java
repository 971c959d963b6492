/*
 * Mixin accessor exposing GpuDevice's private backend field as bax$getBackend, so it can be read
 * from outside.
 */
package brinerix.bax.mixin.client;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.GpuDeviceBackend;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GpuDevice.class)
public interface BaxGpuDeviceAccessor {
    @Accessor("backend")
    GpuDeviceBackend bax$getBackend();
}
