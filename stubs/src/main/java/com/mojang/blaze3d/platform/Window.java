// Stand-in for Minecraft's Window (not the real class): its size and GUI scale, and a real GLFW window
// with an OpenGL 3.2 core context when one is asked for.
package com.mojang.blaze3d.platform;

import static org.lwjgl.glfw.GLFW.*;

import org.lwjgl.opengl.GL;

public final class Window {
    /**
     * Fixed size and scale, unlike Minecraft, where they follow the framebuffer and the GUI scale
     * option.
     */
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;
    private static final int GUI_SCALE = 2;

    private final long handle;

    public Window(boolean create) {
        handle = create ? open() : 0L;
    }

    private static long open() {
        if (!glfwInit()) throw new IllegalStateException("GLFW could not start");
        glfwDefaultWindowHints();
        glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 2);
        glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE);
        glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GLFW_TRUE);
        long window = glfwCreateWindow(WIDTH, HEIGHT, "Bax", 0L, 0L);
        if (window == 0L) throw new IllegalStateException("GLFW could not open a window");
        glfwMakeContextCurrent(window);
        GL.createCapabilities();
        return window;
    }

    /** The GLFW window handle; 0 when there is no window. */
    public long handle() {
        return handle;
    }

    public int getWidth() {
        return WIDTH;
    }

    public int getHeight() {
        return HEIGHT;
    }

    public int getScreenWidth() {
        return WIDTH;
    }

    public int getScreenHeight() {
        return HEIGHT;
    }

    public int getGuiScale() {
        return GUI_SCALE;
    }

    public int getGuiScaledWidth() {
        return WIDTH / GUI_SCALE;
    }

    public int getGuiScaledHeight() {
        return HEIGHT / GUI_SCALE;
    }

    /** Shows the frame and takes the window's events; nothing without a window. */
    public void updateDisplay() {
        if (handle == 0L) return;
        glfwSwapBuffers(handle);
        glfwPollEvents();
    }
}
