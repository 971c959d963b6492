// Stand-in for Minecraft's MouseHandler (not the real class): the cursor position. Implements Bax's
// CursorAccess as its NoCursorResetMixin would at load time.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import brinerix.bax.features.misc.CursorAccess;

public class MouseHandler implements CursorAccess {
    private final Minecraft minecraft;
    /**
     * Set only by bax$setCursorPos; the game also tracks real cursor movement.
     */
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    @Override
    public void bax$setCursorPos(double x, double y) {
        Window window = minecraft.getWindow();
        double cx = Math.max(0, Math.min(x, window.getScreenWidth()));
        double cy = Math.max(0, Math.min(y, window.getScreenHeight()));
        xpos = cx;
        ypos = cy;
        InputConstants.grabOrReleaseMouse(window, InputConstants.CURSOR_NORMAL, cx, cy);
    }
}
