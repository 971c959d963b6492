package brinerix.schimgui;

import imgui.ImGui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Collects input from window callbacks and replays it to ImGui in one batch per frame through
 * applyToImGui.
 */
public class ImGuiInput {
    private static final List<Integer> charBuffer = new ArrayList<>();
    private static final List<int[]> keyBuffer = new ArrayList<>();
    private static float scrollX = 0f, scrollY = 0f;

    private static boolean lastCtrl, lastShift, lastAlt, lastSuper;

    /**
     * Only single UTF-16 units are accepted, so characters outside the basic plane cannot arrive
     * whole.
     */
    public static void onChar(char c) {
        charBuffer.add((int) c);
    }

    /**
     * Raw events are stored as {key, scancode, action}. Only key and action are used later.
     */
    public static void onKey(int key, int scancode, int action) {
        keyBuffer.add(new int[]{key, scancode, action});
    }

    /**
     * Scroll accumulates between frames, so several wheel events in one frame add up.
     */
    public static void onScroll(float x, float y) {
        scrollX += x;
        scrollY += y;
    }

    /**
     * Drains all buffers. Each queued event is delivered once and then cleared.
     */
    static void applyToImGui() {
        var io = ImGui.getIO();

        for (int c : charBuffer) {
            io.addInputCharacter(c);
        }
        charBuffer.clear();

        for (int[] k : keyBuffer) {
            int glfwKey = k[0];
            // Any non-zero action, press or repeat, counts as down. Only GLFW's release value of 0
            // counts as up.
            boolean pressed = k[2] != 0;
            int imguiKey = glfwToImGui(glfwKey);
            // Keys that glfwToImGui does not map are dropped.
            if (imguiKey != -1) {
                io.addKeyEvent(imguiKey, pressed);
            }
        }
        keyBuffer.clear();

        // The buffered amount is added to ImGui's current wheel value and then reset, so it is
        // applied only once.
        if (scrollX != 0f || scrollY != 0f) {
            io.setMouseWheelH(io.getMouseWheelH() + scrollX);
            io.setMouseWheel(io.getMouseWheel() + scrollY);
            scrollX = 0f;
            scrollY = 0f;
        }

        long window = Minecraft.getInstance().getWindow().handle();
        // Modifiers are polled from the live window state rather than taken from events. An event
        // is sent only when the state changes from the last poll.
        boolean ctrl = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;
        boolean shift = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
        boolean alt = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS;
        boolean sup = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_LEFT_SUPER) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(window, GLFW.GLFW_KEY_RIGHT_SUPER) == GLFW.GLFW_PRESS;

        // ImGui 1.88 modifier keys: Ctrl, Shift, Alt, Super
        if (ctrl != lastCtrl) { io.addKeyEvent(641, ctrl); lastCtrl = ctrl; }
        if (shift != lastShift) { io.addKeyEvent(642, shift); lastShift = shift; }
        if (alt != lastAlt) { io.addKeyEvent(643, alt); lastAlt = alt; }
        if (sup != lastSuper) { io.addKeyEvent(644, sup); lastSuper = sup; }
    }

    // Maps a GLFW key code to the ImGuiKey value, or -1 if unmapped
    private static int glfwToImGui(int glfw) {
        return switch (glfw) {
            case GLFW.GLFW_KEY_TAB -> 512;
            case GLFW.GLFW_KEY_LEFT -> 513;
            case GLFW.GLFW_KEY_RIGHT -> 514;
            case GLFW.GLFW_KEY_UP -> 515;
            case GLFW.GLFW_KEY_DOWN -> 516;
            case GLFW.GLFW_KEY_PAGE_UP -> 517;
            case GLFW.GLFW_KEY_PAGE_DOWN -> 518;
            case GLFW.GLFW_KEY_HOME -> 519;
            case GLFW.GLFW_KEY_END -> 520;
            case GLFW.GLFW_KEY_INSERT -> 521;
            case GLFW.GLFW_KEY_DELETE -> 522;
            case GLFW.GLFW_KEY_BACKSPACE -> 523;
            case GLFW.GLFW_KEY_SPACE -> 524;
            case GLFW.GLFW_KEY_ENTER -> 525;
            case GLFW.GLFW_KEY_ESCAPE -> 526;
            case GLFW.GLFW_KEY_APOSTROPHE -> 584;
            case GLFW.GLFW_KEY_COMMA -> 585;
            case GLFW.GLFW_KEY_MINUS -> 586;
            case GLFW.GLFW_KEY_PERIOD -> 587;
            case GLFW.GLFW_KEY_SLASH -> 588;
            case GLFW.GLFW_KEY_SEMICOLON -> 589;
            case GLFW.GLFW_KEY_EQUAL -> 590;
            case GLFW.GLFW_KEY_LEFT_BRACKET -> 591;
            case GLFW.GLFW_KEY_BACKSLASH -> 592;
            case GLFW.GLFW_KEY_RIGHT_BRACKET -> 593;
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> 594;
            case GLFW.GLFW_KEY_CAPS_LOCK -> 595;
            case GLFW.GLFW_KEY_SCROLL_LOCK -> 596;
            case GLFW.GLFW_KEY_NUM_LOCK -> 597;
            case GLFW.GLFW_KEY_KP_0 -> 600;
            case GLFW.GLFW_KEY_KP_1 -> 601;
            case GLFW.GLFW_KEY_KP_2 -> 602;
            case GLFW.GLFW_KEY_KP_3 -> 603;
            case GLFW.GLFW_KEY_KP_4 -> 604;
            case GLFW.GLFW_KEY_KP_5 -> 605;
            case GLFW.GLFW_KEY_KP_6 -> 606;
            case GLFW.GLFW_KEY_KP_7 -> 607;
            case GLFW.GLFW_KEY_KP_8 -> 608;
            case GLFW.GLFW_KEY_KP_9 -> 609;
            case GLFW.GLFW_KEY_KP_DECIMAL -> 610;
            case GLFW.GLFW_KEY_KP_DIVIDE -> 611;
            case GLFW.GLFW_KEY_KP_MULTIPLY -> 612;
            case GLFW.GLFW_KEY_KP_SUBTRACT -> 613;
            case GLFW.GLFW_KEY_KP_ADD -> 614;
            case GLFW.GLFW_KEY_KP_ENTER -> 615;
            case GLFW.GLFW_KEY_KP_EQUAL -> 616;
            case GLFW.GLFW_KEY_LEFT_CONTROL -> 527;
            case GLFW.GLFW_KEY_LEFT_SHIFT -> 528;
            case GLFW.GLFW_KEY_LEFT_ALT -> 529;
            case GLFW.GLFW_KEY_LEFT_SUPER -> 530;
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> 531;
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> 532;
            case GLFW.GLFW_KEY_RIGHT_ALT -> 533;
            case GLFW.GLFW_KEY_RIGHT_SUPER -> 534;
            case GLFW.GLFW_KEY_0 -> 536;
            case GLFW.GLFW_KEY_1 -> 537;
            case GLFW.GLFW_KEY_2 -> 538;
            case GLFW.GLFW_KEY_3 -> 539;
            case GLFW.GLFW_KEY_4 -> 540;
            case GLFW.GLFW_KEY_5 -> 541;
            case GLFW.GLFW_KEY_6 -> 542;
            case GLFW.GLFW_KEY_7 -> 543;
            case GLFW.GLFW_KEY_8 -> 544;
            case GLFW.GLFW_KEY_9 -> 545;
            case GLFW.GLFW_KEY_A -> 546;
            case GLFW.GLFW_KEY_B -> 547;
            case GLFW.GLFW_KEY_C -> 548;
            case GLFW.GLFW_KEY_D -> 549;
            case GLFW.GLFW_KEY_E -> 550;
            case GLFW.GLFW_KEY_F -> 551;
            case GLFW.GLFW_KEY_G -> 552;
            case GLFW.GLFW_KEY_H -> 553;
            case GLFW.GLFW_KEY_I -> 554;
            case GLFW.GLFW_KEY_J -> 555;
            case GLFW.GLFW_KEY_K -> 556;
            case GLFW.GLFW_KEY_L -> 557;
            case GLFW.GLFW_KEY_M -> 558;
            case GLFW.GLFW_KEY_N -> 559;
            case GLFW.GLFW_KEY_O -> 560;
            case GLFW.GLFW_KEY_P -> 561;
            case GLFW.GLFW_KEY_Q -> 562;
            case GLFW.GLFW_KEY_R -> 563;
            case GLFW.GLFW_KEY_S -> 564;
            case GLFW.GLFW_KEY_T -> 565;
            case GLFW.GLFW_KEY_U -> 566;
            case GLFW.GLFW_KEY_V -> 567;
            case GLFW.GLFW_KEY_W -> 568;
            case GLFW.GLFW_KEY_X -> 569;
            case GLFW.GLFW_KEY_Y -> 570;
            case GLFW.GLFW_KEY_Z -> 571;
            case GLFW.GLFW_KEY_F1 -> 572;
            case GLFW.GLFW_KEY_F2 -> 573;
            case GLFW.GLFW_KEY_F3 -> 574;
            case GLFW.GLFW_KEY_F4 -> 575;
            case GLFW.GLFW_KEY_F5 -> 576;
            case GLFW.GLFW_KEY_F6 -> 577;
            case GLFW.GLFW_KEY_F7 -> 578;
            case GLFW.GLFW_KEY_F8 -> 579;
            case GLFW.GLFW_KEY_F9 -> 580;
            case GLFW.GLFW_KEY_F10 -> 581;
            case GLFW.GLFW_KEY_F11 -> 582;
            case GLFW.GLFW_KEY_F12 -> 583;
            default -> -1;
        };
    }
}
