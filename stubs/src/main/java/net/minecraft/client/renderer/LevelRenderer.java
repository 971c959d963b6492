// Stand-in for Minecraft's LevelRenderer (not the real class): only what Bax calls.
package net.minecraft.client.renderer;

public class LevelRenderer {
    private int rebuilds;

    /** Asks for every loaded chunk to be rebuilt; the stand-in counts the requests. */
    public void allChanged() {
        rebuilds++;
    }

    /** How many times allChanged was called (for the host and tests). */
    public int rebuilds() {
        return rebuilds;
    }
}
