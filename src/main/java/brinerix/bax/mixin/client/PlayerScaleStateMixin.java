/*
 * Adds the scale fields to every living entity render state and exposes them through
 * PlayerScaleMarker. The held-item and part-scale mixins read these values. Their defaults of 1
 * leave rendering unchanged.
 */
package brinerix.bax.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import brinerix.bax.features.misc.PlayerScaleMarker;

/**
 * Carries a player's scale in the render state: the whole-player scale plus
 * per-part scales ({@code partScales}, 6 parts x xyz).
 */
@Environment(EnvType.CLIENT)
@Mixin(LivingEntityRenderState.class)
public class PlayerScaleStateMixin implements PlayerScaleMarker {
    @Unique private float bax$scaleX = 1.0F;
    @Unique private float bax$scaleY = 1.0F;
    @Unique private float bax$scaleZ = 1.0F;
    /**
     * The array is final and bax$partScales returns it by reference, so readers see the live
     * values. bax$setScale copies into it rather than keeping the caller's array.
     */
    @Unique private final float[] bax$partScales = {
            1, 1, 1,  1, 1, 1,  1, 1, 1,  1, 1, 1,  1, 1, 1,  1, 1, 1
    };

    @Override public float bax$scaleX() { return bax$scaleX; }
    @Override public float bax$scaleY() { return bax$scaleY; }
    @Override public float bax$scaleZ() { return bax$scaleZ; }
    @Override public float[] bax$partScales() { return bax$partScales; }

    @Override
    public void bax$setScale(float x, float y, float z, float[] partScales) {
        bax$scaleX = x;
        bax$scaleY = y;
        bax$scaleZ = z;
        // Copies exactly 18 values; a shorter source array makes System.arraycopy throw an
        // IndexOutOfBoundsException.
        System.arraycopy(partScales, 0, bax$partScales, 0, 18);
    }
}
