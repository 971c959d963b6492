// Stand-in for Minecraft's LivingEntityRenderState (not the real class): only what Bax calls.
package net.minecraft.client.renderer.entity.state;

import brinerix.bax.features.misc.PlayerScaleMarker;

/** Carries the player scale as PlayerScaleStateMixin would add it. */
public class LivingEntityRenderState extends EntityRenderState implements PlayerScaleMarker {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float scale = 1.0F;
    private float scaleX = 1.0F, scaleY = 1.0F, scaleZ = 1.0F;
    private final float[] partScales = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    @Override public float bax$scaleX() { return scaleX; }
    @Override public float bax$scaleY() { return scaleY; }
    @Override public float bax$scaleZ() { return scaleZ; }
    @Override public float[] bax$partScales() { return partScales; }

    @Override
    public void bax$setScale(float x, float y, float z, float[] parts) {
        scaleX = x;
        scaleY = y;
        scaleZ = z;
        System.arraycopy(parts, 0, partScales, 0, 18);
    }
}
