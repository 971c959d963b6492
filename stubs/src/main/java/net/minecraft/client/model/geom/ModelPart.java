// Stand-in for Minecraft's ModelPart (not the real class): only what Bax calls.
package net.minecraft.client.model.geom;

/** A model part's pivot position and scale. */
public class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
}
