// Stand-in for Minecraft's ScreenRectangle (not the real class): only what Bax calls.
package net.minecraft.client.gui.navigation;

/** An area of the screen in GUI pixels. */
public record ScreenRectangle(int left, int top, int width, int height) {
}
