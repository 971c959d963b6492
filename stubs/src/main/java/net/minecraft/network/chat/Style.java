// Stand-in for Minecraft's Style (not the real class): only the text colour.
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style(null);

    private final TextColor color;

    private Style(TextColor color) {
        this.color = color;
    }

    /** The colour, or null when it is inherited. */
    public TextColor getColor() {
        return color;
    }

    public Style withColor(TextColor color) {
        return new Style(color);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    /** This style with what it leaves unset taken from the parent. */
    public Style applyTo(Style parent) {
        return color != null ? this : parent;
    }
}
