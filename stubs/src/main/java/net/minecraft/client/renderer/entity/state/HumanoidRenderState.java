// Stand-in for Minecraft's HumanoidRenderState (not the real class): only what Bax calls.
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState extends ArmedEntityRenderState {
    public boolean isCrouching;
}
