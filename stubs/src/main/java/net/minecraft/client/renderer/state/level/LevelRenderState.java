// Stand-in for Minecraft's LevelRenderState (not the real class): only what Bax calls.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
