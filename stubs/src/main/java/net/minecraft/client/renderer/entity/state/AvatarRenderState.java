// Stand-in for Minecraft's AvatarRenderState (not the real class): a player's render state.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends HumanoidRenderState {
}
