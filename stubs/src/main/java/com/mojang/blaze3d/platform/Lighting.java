// Stand-in for Minecraft's Lighting (not the real class): only what Bax calls.
package com.mojang.blaze3d.platform;

/** The light directions set up for a kind of draw; setting them up does nothing here. */
public class Lighting {
    public void setupFor(Entry entry) {
    }

    public enum Entry {
        ITEMS_FLAT,
        ITEMS_3D
    }
}
