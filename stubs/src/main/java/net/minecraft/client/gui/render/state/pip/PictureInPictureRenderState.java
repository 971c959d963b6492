// Stand-in for Minecraft's PictureInPictureRenderState (not the real interface): only what Bax calls.
package net.minecraft.client.gui.render.state.pip;

import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.joml.Matrix3x2f;

/** An offscreen-rendered element: its screen bounds, scale, pose and clip area. */
public interface PictureInPictureRenderState {
    int x0();

    int y0();

    int x1();

    int y1();

    float scale();

    Matrix3x2f pose();

    ScreenRectangle scissorArea();

    /** The visible part of the element, or null when it is clipped away. */
    ScreenRectangle bounds();

    /** The rectangle (x0, y0)-(x1, y1) cut to the scissor area; null when they don't overlap. */
    static ScreenRectangle getBounds(int x0, int y0, int x1, int y1, ScreenRectangle scissorArea) {
        if (scissorArea == null) return new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
        int left = Math.max(x0, scissorArea.left());
        int top = Math.max(y0, scissorArea.top());
        int right = Math.min(x1, scissorArea.left() + scissorArea.width());
        int bottom = Math.min(y1, scissorArea.top() + scissorArea.height());
        return left < right && top < bottom ? new ScreenRectangle(left, top, right - left, bottom - top) : null;
    }
}
