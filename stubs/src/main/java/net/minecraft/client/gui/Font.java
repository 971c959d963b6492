// Stand-in for Minecraft's Font (not the real class): only what Bax calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** A fixed-width font: 6 px a character, 9 px a line. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public enum DisplayMode {
        SEE_THROUGH
    }
}
