/*
 * ImGui screen showing the mod's settings in one fixed, centred window: a title row with a
 * right-aligned Suggest button, then controls that ImGuiConfigProcessor generates from the given
 * BaxConfig, with the suggestion form rendered after the main window closes.
 */
package brinerix.bax.config;

import imgui.ImGui;
import imgui.flag.ImGuiCond;
import imgui.flag.ImGuiWindowFlags;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import brinerix.bax.utils.render.BaxMenuBackground;
import brinerix.schimgui.config.ImGuiConfigProcessor;
import brinerix.schimgui.screen.ImGuiScreen;

public class BaxConfigScreen extends ImGuiScreen {

    private final ImGuiConfigProcessor processor;

    public BaxConfigScreen(BaxConfig config) {
        super(Component.literal("Bax"));
        this.processor = new ImGuiConfigProcessor(config);
    }

    /**
     * Empty body, so the inherited background drawing is skipped.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
    }

    @Override
    protected void renderImGui() {
        BaxTheme.apply();

        if (Minecraft.getInstance().level == null) {
            BaxMenuBackground.render();
        }

        float displayW = ImGui.getIO().getDisplaySizeX();
        float displayH = ImGui.getIO().getDisplaySizeY();
        // Window is 60% by 72% of the display and centred: on 1920×1080 it is 1152×777.6 at (384,
        // 151.2).
        float windowWidth = displayW * 0.60f;
        float windowHeight = displayH * 0.72f;
        float x = (displayW - windowWidth) / 2f;
        float y = (displayH - windowHeight) / 2f;

        // ImGuiCond.Always reapplies position and size every frame, so display resizes are
        // followed and the user cannot change either.
        ImGui.setNextWindowPos(x, y, ImGuiCond.Always);
        ImGui.setNextWindowSize(windowWidth, windowHeight, ImGuiCond.Always);

        int flags = ImGuiWindowFlags.NoTitleBar
                | ImGuiWindowFlags.NoResize
                | ImGuiWindowFlags.NoMove
                | ImGuiWindowFlags.NoScrollbar
                | ImGuiWindowFlags.NoScrollWithMouse
                | ImGuiWindowFlags.NoCollapse;

        if (ImGui.begin("Bax", flags)) {
            ImGui.text("Bax");
            float btnW = ImGui.calcTextSize("Suggest").x + ImGui.getStyle().getFramePaddingX() * 2;
            // Offsets the button so its right edge meets the right edge of the content region.
            ImGui.sameLine(ImGui.getContentRegionAvailX() + ImGui.getCursorPosX() - btnW);
            if (ImGui.smallButton("Suggest")) {
                SuggestionForm.open();
            }
            ImGui.spacing();
            ImGui.separator();
            ImGui.spacing();
            ImGui.spacing();

            processor.render();
        }
        // Called whether or not begin() returned true, as ImGui requires.
        ImGui.end();

        SuggestionForm.render();
    }
}
