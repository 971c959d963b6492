// Stand-in for Minecraft's InputConstants (not the real class): only what Bax calls.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int CURSOR_NORMAL = GLFW.GLFW_CURSOR_NORMAL;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_UNKNOWN);

    /** Sets the cursor mode and position; the stand-in window has no cursor, so nothing happens. */
    public static void grabOrReleaseMouse(Window window, int cursorMode, double x, double y) {
    }

    /** A key of one kind: a GLFW key code, a scancode or a mouse button. */
    public record Key(Type type, int value) {
        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        /**
         * A new Key each call; Minecraft caches one per value.
         */
        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }
}
