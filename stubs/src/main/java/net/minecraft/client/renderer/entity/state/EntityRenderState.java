// Stand-in for Minecraft's EntityRenderState (not the real class): only what Bax calls.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public float boundingBoxWidth;
    public float boundingBoxHeight;
}
