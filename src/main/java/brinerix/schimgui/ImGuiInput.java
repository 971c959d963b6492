/*
 * Buffers keyboard, text and scroll input from window callbacks and hands it to Dear ImGui in one
 * batch. onChar, onKey and onScroll only record events in static buffers. The package-private
 * applyToImGui drains them into the ImGui IO object in arrival order and then clears them, so each
 * event reaches ImGui once. Modifier state is not taken from buffered key events; it is polled
 * from GLFW for the Minecraft window on each apply and sent only when it changes. glfwToImGui
 * translates GLFW key codes, and keys it does not know are dropped.
 */
package brinerix.schimgui;

import imgui.ImGui;
import imgui.flag.ImGuiKey;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

public class ImGuiInput {
    /**
     * Characters are held as ints because addInputCharacter takes an int, with one entry per
     * onChar call.
     */
    private static final List<Integer> charBuffer = new ArrayList<>();
    /**
     * Each entry is {key, scancode, action} as passed to onKey; applyToImGui reads only index 0
     * and index 2.
     */
    private static final List<int[]> keyBuffer = new ArrayList<>();
    /**
     * Scroll deltas are summed since the last apply, so several wheel events between frames all
     * count; three onScroll(0, 1) calls give one +3 step.
     */
    private static float scrollX = 0f, scrollY = 0f;

    /**
     * Modifier states last sent to ImGui. They start false, so a modifier already held at the
     * first apply is reported then.
     */
    private static boolean lastCtrl, lastShift, lastAlt, lastSuper;

    public static void onChar(char c) {
        charBuffer.add((int) c);
    }

    public static void onKey(int key, int scancode, int action) {
        // Events are only queued here; nothing reaches ImGui until applyToImGui runs.
        keyBuffer.add(new int[]{key, scancode, action});
    }

    public static void onScroll(float x, float y) {
        scrollX += x;
        scrollY += y;
    }

    /**
     * ImGui takes events given here into account at its next new frame, so this belongs before
     * that call. The order is text, key events, scroll, then modifiers, and each buffer is emptied
     * after it is read so no event is delivered twice.
     */
    static void applyToImGui() {
        var io = ImGui.getIO();

        for (int c : charBuffer) {
            io.addInputCharacter(c);
        }
        charBuffer.clear();

        for (int[] k : keyBuffer) {
            int glfwKey = k[0];
            // GLFW_REPEAT counts as pressed, so a held key stays down in ImGui; only GLFW_RELEASE
            // sends an up event.
            boolean pressed = k[2] != GLFW.GLFW_RELEASE;
            int imguiKey = glfwToImGui(glfwKey);
            // Unmapped keys come back as -1 and are dropped here rather than passed on.
            if (imguiKey != -1) {
                io.addKeyEvent(imguiKey, pressed);
            }
        }
        keyBuffer.clear();

        // Skips the IO writes on frames with no scroll.
        if (scrollX != 0f || scrollY != 0f) {
            // The summed scroll is added to any wheel value already in IO rather than replacing
            // it, then zeroed so it is not applied twice.
            io.setMouseWheelH(io.getMouseWheelH() + scrollX);
            io.setMouseWheel(io.getMouseWheel() + scrollY);
            scrollX = 0f;
            scrollY = 0f;
        }

        // Modifiers are read live from the window rather than from keyBuffer, so a release the
        // callbacks missed is still corrected on the next apply.
        long window = Minecraft.getInstance().getWindow().handle();
        // Either the left or the right key counts, since ImGui has one Ctrl, Shift, Alt and Super
        // modifier each.
        boolean ctrl = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;
        boolean shift = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
        boolean alt = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS;
        boolean sup = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SUPER) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SUPER) == GLFW.GLFW_PRESS;

        // ImGui 1.88 modifier keys: Ctrl, Shift, Alt, Super
        if (ctrl != lastCtrl) { io.addKeyEvent(ImGuiKey.ModCtrl, ctrl); lastCtrl = ctrl; }
        // Each modifier is sent only when its state changes, and the matching last field is
        // updated in the same step so the next apply compares against what ImGui was last told.
        if (shift != lastShift) { io.addKeyEvent(ImGuiKey.ModShift, shift); lastShift = shift; }
        if (alt != lastAlt) { io.addKeyEvent(ImGuiKey.ModAlt, alt); lastAlt = alt; }
        if (sup != lastSuper) { io.addKeyEvent(ImGuiKey.ModSuper, sup); lastSuper = sup; }
    }

    // Maps a GLFW key code to the ImGuiKey value, or -1 if unmapped
    private static int glfwToImGui(int glfw) {
        // A plain lookup in which each listed GLFW code yields one ImGuiKey, for example
        // GLFW_KEY_A gives ImGuiKey.A.
        return switch (glfw) {
            case GLFW.GLFW_KEY_TAB -> ImGuiKey.Tab;
            case GLFW.GLFW_KEY_LEFT -> ImGuiKey.LeftArrow;
            case GLFW.GLFW_KEY_RIGHT -> ImGuiKey.RightArrow;
            case GLFW.GLFW_KEY_UP -> ImGuiKey.UpArrow;
            case GLFW.GLFW_KEY_DOWN -> ImGuiKey.DownArrow;
            case GLFW.GLFW_KEY_PAGE_UP -> ImGuiKey.PageUp;
            case GLFW.GLFW_KEY_PAGE_DOWN -> ImGuiKey.PageDown;
            case GLFW.GLFW_KEY_HOME -> ImGuiKey.Home;
            case GLFW.GLFW_KEY_END -> ImGuiKey.End;
            case GLFW.GLFW_KEY_INSERT -> ImGuiKey.Insert;
            case GLFW.GLFW_KEY_DELETE -> ImGuiKey.Delete;
            case GLFW.GLFW_KEY_BACKSPACE -> ImGuiKey.Backspace;
            case GLFW.GLFW_KEY_SPACE -> ImGuiKey.Space;
            case GLFW.GLFW_KEY_ENTER -> ImGuiKey.Enter;
            case GLFW.GLFW_KEY_ESCAPE -> ImGuiKey.Escape;
            case GLFW.GLFW_KEY_APOSTROPHE -> ImGuiKey.Apostrophe;
            case GLFW.GLFW_KEY_COMMA -> ImGuiKey.Comma;
            case GLFW.GLFW_KEY_MINUS -> ImGuiKey.Minus;
            case GLFW.GLFW_KEY_PERIOD -> ImGuiKey.Period;
            case GLFW.GLFW_KEY_SLASH -> ImGuiKey.Slash;
            case GLFW.GLFW_KEY_SEMICOLON -> ImGuiKey.Semicolon;
            case GLFW.GLFW_KEY_EQUAL -> ImGuiKey.Equal;
            case GLFW.GLFW_KEY_LEFT_BRACKET -> ImGuiKey.LeftBracket;
            case GLFW.GLFW_KEY_BACKSLASH -> ImGuiKey.Backslash;
            case GLFW.GLFW_KEY_RIGHT_BRACKET -> ImGuiKey.RightBracket;
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> ImGuiKey.GraveAccent;
            case GLFW.GLFW_KEY_CAPS_LOCK -> ImGuiKey.CapsLock;
            case GLFW.GLFW_KEY_SCROLL_LOCK -> ImGuiKey.ScrollLock;
            case GLFW.GLFW_KEY_NUM_LOCK -> ImGuiKey.NumLock;
            // Keypad keys map to ImGui's Keypad entries, apart from the main-row digits further
            // down, so keypad 5 and the top-row 5 stay distinct.
            case GLFW.GLFW_KEY_KP_0 -> ImGuiKey.Keypad0;
            case GLFW.GLFW_KEY_KP_1 -> ImGuiKey.Keypad1;
            case GLFW.GLFW_KEY_KP_2 -> ImGuiKey.Keypad2;
            case GLFW.GLFW_KEY_KP_3 -> ImGuiKey.Keypad3;
            case GLFW.GLFW_KEY_KP_4 -> ImGuiKey.Keypad4;
            case GLFW.GLFW_KEY_KP_5 -> ImGuiKey.Keypad5;
            case GLFW.GLFW_KEY_KP_6 -> ImGuiKey.Keypad6;
            case GLFW.GLFW_KEY_KP_7 -> ImGuiKey.Keypad7;
            case GLFW.GLFW_KEY_KP_8 -> ImGuiKey.Keypad8;
            case GLFW.GLFW_KEY_KP_9 -> ImGuiKey.Keypad9;
            case GLFW.GLFW_KEY_KP_DECIMAL -> ImGuiKey.KeypadDecimal;
            case GLFW.GLFW_KEY_KP_DIVIDE -> ImGuiKey.KeypadDivide;
            case GLFW.GLFW_KEY_KP_MULTIPLY -> ImGuiKey.KeypadMultiply;
            case GLFW.GLFW_KEY_KP_SUBTRACT -> ImGuiKey.KeypadSubtract;
            case GLFW.GLFW_KEY_KP_ADD -> ImGuiKey.KeypadAdd;
            case GLFW.GLFW_KEY_KP_ENTER -> ImGuiKey.KeypadEnter;
            case GLFW.GLFW_KEY_KP_EQUAL -> ImGuiKey.KeypadEqual;
            // Left and right modifier keys map here as ordinary keys; the ModCtrl, ModShift,
            // ModAlt and ModSuper flags are sent separately from the polled state in applyToImGui.
            case GLFW.GLFW_KEY_LEFT_CONTROL -> ImGuiKey.LeftCtrl;
            case GLFW.GLFW_KEY_LEFT_SHIFT -> ImGuiKey.LeftShift;
            case GLFW.GLFW_KEY_LEFT_ALT -> ImGuiKey.LeftAlt;
            case GLFW.GLFW_KEY_LEFT_SUPER -> ImGuiKey.LeftSuper;
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> ImGuiKey.RightCtrl;
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> ImGuiKey.RightShift;
            case GLFW.GLFW_KEY_RIGHT_ALT -> ImGuiKey.RightAlt;
            case GLFW.GLFW_KEY_RIGHT_SUPER -> ImGuiKey.RightSuper;
            case GLFW.GLFW_KEY_0 -> ImGuiKey._0;
            case GLFW.GLFW_KEY_1 -> ImGuiKey._1;
            case GLFW.GLFW_KEY_2 -> ImGuiKey._2;
            case GLFW.GLFW_KEY_3 -> ImGuiKey._3;
            case GLFW.GLFW_KEY_4 -> ImGuiKey._4;
            case GLFW.GLFW_KEY_5 -> ImGuiKey._5;
            case GLFW.GLFW_KEY_6 -> ImGuiKey._6;
            case GLFW.GLFW_KEY_7 -> ImGuiKey._7;
            case GLFW.GLFW_KEY_8 -> ImGuiKey._8;
            case GLFW.GLFW_KEY_9 -> ImGuiKey._9;
            // Letters map by key code, not by typed character; text entry comes through onChar
            // instead.
            case GLFW.GLFW_KEY_A -> ImGuiKey.A;
            case GLFW.GLFW_KEY_B -> ImGuiKey.B;
            case GLFW.GLFW_KEY_C -> ImGuiKey.C;
            case GLFW.GLFW_KEY_D -> ImGuiKey.D;
            case GLFW.GLFW_KEY_E -> ImGuiKey.E;
            case GLFW.GLFW_KEY_F -> ImGuiKey.F;
            case GLFW.GLFW_KEY_G -> ImGuiKey.G;
            case GLFW.GLFW_KEY_H -> ImGuiKey.H;
            case GLFW.GLFW_KEY_I -> ImGuiKey.I;
            case GLFW.GLFW_KEY_J -> ImGuiKey.J;
            case GLFW.GLFW_KEY_K -> ImGuiKey.K;
            case GLFW.GLFW_KEY_L -> ImGuiKey.L;
            case GLFW.GLFW_KEY_M -> ImGuiKey.M;
            case GLFW.GLFW_KEY_N -> ImGuiKey.N;
            case GLFW.GLFW_KEY_O -> ImGuiKey.O;
            case GLFW.GLFW_KEY_P -> ImGuiKey.P;
            case GLFW.GLFW_KEY_Q -> ImGuiKey.Q;
            case GLFW.GLFW_KEY_R -> ImGuiKey.R;
            case GLFW.GLFW_KEY_S -> ImGuiKey.S;
            case GLFW.GLFW_KEY_T -> ImGuiKey.T;
            case GLFW.GLFW_KEY_U -> ImGuiKey.U;
            case GLFW.GLFW_KEY_V -> ImGuiKey.V;
            case GLFW.GLFW_KEY_W -> ImGuiKey.W;
            case GLFW.GLFW_KEY_X -> ImGuiKey.X;
            case GLFW.GLFW_KEY_Y -> ImGuiKey.Y;
            case GLFW.GLFW_KEY_Z -> ImGuiKey.Z;
            // Only F1 to F12 are mapped; F13 and above fall through to the default.
            case GLFW.GLFW_KEY_F1 -> ImGuiKey.F1;
            case GLFW.GLFW_KEY_F2 -> ImGuiKey.F2;
            case GLFW.GLFW_KEY_F3 -> ImGuiKey.F3;
            case GLFW.GLFW_KEY_F4 -> ImGuiKey.F4;
            case GLFW.GLFW_KEY_F5 -> ImGuiKey.F5;
            case GLFW.GLFW_KEY_F6 -> ImGuiKey.F6;
            case GLFW.GLFW_KEY_F7 -> ImGuiKey.F7;
            case GLFW.GLFW_KEY_F8 -> ImGuiKey.F8;
            case GLFW.GLFW_KEY_F9 -> ImGuiKey.F9;
            case GLFW.GLFW_KEY_F10 -> ImGuiKey.F10;
            case GLFW.GLFW_KEY_F11 -> ImGuiKey.F11;
            case GLFW.GLFW_KEY_F12 -> ImGuiKey.F12;
            // Any other code, such as print screen, pause or menu, yields -1, and applyToImGui
            // then ignores the event.
            default -> -1;
        };
    }
}
