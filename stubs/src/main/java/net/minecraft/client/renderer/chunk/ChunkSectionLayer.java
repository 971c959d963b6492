// Stand-in for Minecraft's ChunkSectionLayer (not the real enum): only what Bax calls.
package net.minecraft.client.renderer.chunk;

public enum ChunkSectionLayer {
    SOLID,
    TRANSLUCENT
}
