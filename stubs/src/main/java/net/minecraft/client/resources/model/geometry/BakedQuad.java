// Stand-in for Minecraft's BakedQuad (not the real class): only what Bax calls.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.rendertype.RenderType;

public class BakedQuad {
    /** How a quad's material is drawn when it is part of an item. */
    public record MaterialInfo(RenderType itemRenderType) {
    }
}
