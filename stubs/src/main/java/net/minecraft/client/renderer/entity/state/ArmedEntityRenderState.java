// Stand-in for Minecraft's ArmedEntityRenderState (not the real class): only what Bax calls.
package net.minecraft.client.renderer.entity.state;

public class ArmedEntityRenderState extends LivingEntityRenderState {
}
