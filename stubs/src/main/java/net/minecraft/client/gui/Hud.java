// Stand-in for Minecraft's Hud (not the real class): only what Bax calls.
package net.minecraft.client.gui;

/** The in-game HUD; never hidden here. */
public class Hud {
    public boolean isHidden() {
        return false;
    }
}
