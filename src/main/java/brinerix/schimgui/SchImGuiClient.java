package brinerix.schimgui;

import imgui.ImGui;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.client.Minecraft;

import brinerix.schimgui.font.FontManager;
import brinerix.schimgui.theme.ImGuiTheme;

/**
 * Entry point of SchImGui. init only keeps the theme, because the client initialiser runs before
 * the window and GPU device exist; ImGui itself is set up on the render thread the first time a
 * screen asks for a frame, and torn down when the client stops.
 */
public class SchImGuiClient {
    private static ImGuiTheme theme;
    private static boolean initialized = false;
    /** Set when initialisation threw (e.g. no ImGui natives for this machine), so it is tried once. */
    private static boolean failed = false;

    public static void init(ImGuiTheme theme) {
        SchImGuiClient.theme = theme;
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            // The stop event fires even if ImGui never came up or failed, so only a live setup is
            // disposed.
            if (!initialized) return;
            initialized = false;
            ImGuiLoader.dispose();
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Runs one ImGui frame around ui: backends' new frame, the input queued since the last frame,
     * the active font, then render. The frame is ended even when ui throws or switches screens.
     * Does nothing while ImGui can't be initialised.
     */
    public static void frame(Runnable ui) {
        // Setup happens on the first frame, once the window exists; until it succeeds, the frame
        // is skipped.
        if (!initialized && !tryInitialize()) return;
        ImGuiLoader.updateScale();
        if (ImGuiLoader.isOpenGL()) ImGuiLoader.getImplGl3().newFrame();
        ImGuiLoader.getImplGlfw().newFrame();
        ImGuiInput.applyToImGui();
        ImGui.newFrame();
        boolean pushedFont = FontManager.pushActiveFont();
        try {
            ui.run();
        } finally {
            // Pop only what was pushed, so the font stack is balanced before render.
            if (pushedFont) ImGui.popFont();
            ImGui.render();
            if (ImGuiLoader.isOpenGL()) ImGuiLoader.getImplGl3().renderDrawData(ImGui.getDrawData());
            else ImGuiVulkanRenderer.render(ImGui.getDrawData());
        }
    }

    /** Waits for a window; a failure is logged once and never retried. */
    private static boolean tryInitialize() {
        // A zero handle means there is no window yet; this returns without setting failed, so the
        // next frame retries.
        if (failed || theme == null || Minecraft.getInstance().getWindow().handle() == 0L) return false;
        try {
            ImGuiLoader.initialize(theme);
            // Set only after initialize returns, so a throw leaves it false.
            initialized = true;
        } catch (Throwable t) {
            failed = true;
            System.err.println("[SchImGui] ImGui unavailable: " + t);
        }
        return initialized;
    }
}
