// Stand-in for Minecraft's CameraRenderState (not the real class): only what Bax calls.
package net.minecraft.client.renderer.state.level;

import org.joml.Matrix4f;

/** The camera's matrices for the frame being rendered. */
public class CameraRenderState {
    public final Matrix4f projectionMatrix = new Matrix4f();
    public final Matrix4f viewRotationMatrix = new Matrix4f();
}
