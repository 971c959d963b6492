/*
 * Mixin accessor exposing GpuSurface's private backend field as bax$getBackend, so it can be read
 * from outside.
 */
package brinerix.bax.mixin.client;

import com.mojang.blaze3d.systems.GpuSurface;
import com.mojang.blaze3d.systems.GpuSurfaceBackend;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GpuSurface.class)
public interface BaxGpuSurfaceAccessor {
    @Accessor("backend")
    GpuSurfaceBackend bax$getBackend();
}
