// Stand-in for Minecraft's RenderType (not the real class): only what Bax calls.
package net.minecraft.client.renderer.rendertype;

public class RenderType {
}
