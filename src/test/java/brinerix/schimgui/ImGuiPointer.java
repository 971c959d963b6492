package brinerix.schimgui;

import org.junit.jupiter.api.Assumptions;
import org.lwjgl.glfw.GLFW;

import imgui.ImGui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.main.Main;

import brinerix.bax.TestHost;

/** A player's mouse on an open ImGui screen, for the tests that need an ImGui context. */
public final class ImGuiPointer {

    private ImGuiPointer() {}

    /** Skips the calling test where ImGui can't load, with the reason. */
    public static void assumeImGui() {
        // JVMs report x86-64 as "amd64" or "x86_64", so both are accepted.
        Assumptions.assumeTrue("amd64".equals(System.getProperty("os.arch")) || "x86_64".equals(System.getProperty("os.arch")),
                "ImGui natives are x86-64 only");
    }

    /** Puts the pointer at window pixel (x, y) for GLFW and for ImGui. */
    public static void move(float x, float y) {
        // The game reads the pointer from GLFW, while ImGui takes it only as an event, so both are
        // set.
        GLFW.glfwSetCursorPos(Minecraft.getInstance().getWindow().handle(), x, y);
        ImGui.getIO().addMousePosEvent(x, y);
    }

    /** A left click at (x, y) through the host, then its release, each followed by a tick and a frame. */
    public static void click(float x, float y) {
        Main.click(x, y, 0);
        TestHost.ticks(1);
        Screen screen = Minecraft.getInstance().screen;
        // The press may have closed the screen; the release goes only to a screen still open.
        if (screen != null) screen.mouseReleased(new MouseButtonEvent(x, y, 0));
        TestHost.ticks(1);
    }

    /** Moves down the column at x until ImGui hovers the item, then clicks it; false if it never does. */
    public static boolean clickItem(float x, int id) {
        // Steps 4 pixels at a time, so an item shorter than that can be missed.
        for (float y = 0; y < ImGui.getIO().getDisplaySizeY(); y += 4) {
            move(x, y);
            Main.frame();
            // The hovered id of the frame before lingers one frame, so the first step is not trusted.
            if (y == 0 || imgui.internal.ImGui.getHoveredID() != id) continue;
            // Clicks at the first point where the item is hovered.
            click(x, y);
            return true;
        }
        // False after a full pass down the display with the item never hovered.
        return false;
    }
}
