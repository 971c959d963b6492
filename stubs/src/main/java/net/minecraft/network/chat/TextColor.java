// Stand-in for Minecraft's TextColor (not the real class): an RGB text colour.
package net.minecraft.network.chat;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb & 0xFFFFFF);
    }

    public int getValue() {
        return value;
    }

    /** "#RRGGBB". */
    public String serialize() {
        return String.format("#%06X", value);
    }
}
