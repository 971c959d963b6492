package brinerix.schimgui.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import imgui.ImGui;
import imgui.flag.ImGuiKey;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;

import brinerix.bax.BaxClient;
import brinerix.bax.TestHost;
import brinerix.bax.features.automation.AutomationConfig;
import brinerix.bax.features.automation.graph.NamedAutomation;
import brinerix.schimgui.SchImGuiClient;
import brinerix.schimgui.ImGuiPointer;

class ImGuiScreenTest {

    private static final Minecraft MC;

    static {
        // Boots once for the class, so MC is set before any test runs.
        TestHost.boot();
        MC = Minecraft.getInstance();
    }

    private static List<String> screens(int mark) {
        return TestHost.since(mark).stream().filter(l -> l.startsWith("[SCREEN]")).toList();
    }

    /**
     * Puts the mouse at window pixel (x, y) and says whether an ImGui item is under it; two frames,
     * as ImGui also counts the item hovered in the frame before.
     */
    private static boolean hover(float x, float y) {
        ImGuiPointer.move(x, y);
        TestHost.ticks(2);
        return ImGui.isAnyItemHovered();
    }

    /** Walks the mouse from (x, y) by (dx, dy) until it is over an item, and returns that point. */
    private static float[] find(float x, float y, float dx, float dy) {
        // Gives up after 400 steps with an AssertionError.
        for (int i = 0; i < 400; i++, x += dx, y += dy) if (hover(x, y)) return new float[] {x, y};
        throw new AssertionError("no item found");
    }

    /** A left click where the mouse is, at GUI coordinates (half the window's pixels). */
    private static void click(float[] at) {
        // find works in window pixels; dividing by 2 assumes a GUI scale of 2.
        ImGuiPointer.click(at[0] / 2, at[1] / 2);
    }

    @Test
    void inputStaysWithTheScreenAndEscapeCloses() {
        int mark = TestHost.mark();
        Main.input("/bax");
        TestHost.ticks(1);
        Screen screen = MC.screen;
        // Without ImGui (always on Arm) all of it is swallowed; with it, it is queued for ImGui, and
        // the click lands outside the window.
        if (SchImGuiClient.isInitialized()) hover(1, 1);
        assertTrue(screen.charTyped(new CharacterEvent('e')));
        assertTrue(screen.keyPressed(new KeyEvent(GLFW.GLFW_KEY_E, 0, 0)));
        assertTrue(screen.keyReleased(new KeyEvent(GLFW.GLFW_KEY_E, 0, 0)));
        assertTrue(screen.mouseClicked(new MouseButtonEvent(1, 1, 0), false));
        assertTrue(screen.mouseReleased(new MouseButtonEvent(1, 1, 0)));
        assertTrue(screen.mouseScrolled(1, 1, 0, 1));
        // Six ticks with the input queued; the same screen is still open, so none of it closed the
        // screen.
        TestHost.ticks(6);
        assertSame(screen, MC.screen);
        Main.pressKey(GLFW.GLFW_KEY_ESCAPE);
        // Only two screen changes: the config screen opened, then Escape closed it.
        assertEquals(List.of("[SCREEN] BaxConfigScreen", "[SCREEN] none"), screens(mark));
    }

    @Test
    void configScreenTakesTypedSearchAndSavesAClickedSwitch() throws IOException {
        ImGuiPointer.assumeImGui();
        boolean before = BaxClient.config.misc.nightReminder;
        try {
            Main.input("/bax");
            TestHost.ticks(2);
            assertTrue(SchImGuiClient.isInitialized());
            float w = ImGui.getIO().getDisplaySizeX(), h = ImGui.getIO().getDisplaySizeY();
            // The search box is the first item down the middle of the window (60% x 72%, centred).
            click(find(w / 2, h * 0.14f, 0, 4));
            // Typed straight to the screen, as the search box holds focus after the click.
            for (char c : "night reminder".toCharArray()) MC.screen.charTyped(new CharacterEvent(c));
            TestHost.ticks(1);
            Main.pressKey(GLFW.GLFW_KEY_ENTER);
            TestHost.ticks(1);
            // ImGui holds Enter down until the release arrives.
            assertTrue(ImGui.isKeyDown(ImGuiKey.Enter));
            // Released by hand, or Enter would stay down in later frames.
            MC.screen.keyReleased(new KeyEvent(GLFW.GLFW_KEY_ENTER, 0, 0));
            // The only result's switch ends at the results' right edge, 16 pixels inside the window's content.
            float x = w * 0.8f - ImGui.getStyle().getWindowPaddingX() - 16 - 4;
            // The window ends at 86% of the height; the walk goes up from 4 pixels above that.
            click(find(x, h * 0.86f - 4, 0, -4));
            assertEquals(!before, BaxClient.config.misc.nightReminder);
            // The click saves at once, so the file already holds the new value.
            assertTrue(Files.readString(TestHost.CONFIG.resolve("bax/bax.json")).contains("\"nightReminder\": " + !before));
        } finally {
            BaxClient.config.misc.nightReminder = before;
            // Saving again after the restore keeps the file matching the config.
            BaxClient.config.save();
            MC.setScreen(null);
        }
    }

    @Test
    void automationManagerAndEditOnACardOpenAndRender() {
        ImGuiPointer.assumeImGui();
        // A card is added so the manager lists at least one; it is removed and saved in the
        // finally block.
        NamedAutomation card = new NamedAutomation("T7");
        AutomationConfig.getConfigs().add(card);
        int mark = TestHost.mark();
        try {
            Main.input("/bax auto");
            TestHost.ticks(2);
            float w = ImGui.getIO().getDisplaySizeX(), h = ImGui.getIO().getDisplaySizeY();
            float pad = ImGui.getStyle().getWindowPaddingX();
            // A card's buttons end 16 pixels inside its right edge: from the bottom, the last card's
            // filter button; then leftwards past it, Delete and Rename, to Edit.
            float[] at = find(w - pad - 16 - 3, h - 8, 0, -4);
            // Three steps left: past the filter to Delete, past Delete to Rename, past Rename to
            // Edit.
            for (int i = 0; i < 3; i++) {
                while (hover(at[0], at[1])) at[0] -= 2;
                at = find(at[0], at[1], -2, 0);
            }
            click(at);
            TestHost.ticks(2);
            // Escape from the editor closes to no screen, not back to the manager.
            Main.pressKey(GLFW.GLFW_KEY_ESCAPE);
            assertEquals(List.of("[SCREEN] AutomationManagerScreen", "[SCREEN] AutomationEditorScreen", "[SCREEN] none"),
                    screens(mark));
        } finally {
            AutomationConfig.getConfigs().remove(card);
            AutomationConfig.save();
            MC.setScreen(null);
        }
    }

    @Test
    void proportionsStageIsDrawnBeforeItsImGuiPanel() {
        ImGuiPointer.assumeImGui();
        LocalPlayer player = MC.player;
        // The frame count of each stage fill; without a player the stage shows its hint, as the
        // model needs the inventory screen's invoker, which is not woven here.
        List<Integer> fills = new ArrayList<>();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor() {
            @Override
            public void fill(int x0, int y0, int x1, int y1, int color) {
                // Records which ImGui frame each fill happens in.
                fills.add(ImGui.getFrameCount());
            }
        };
        try {
            Main.input("/bax");
            TestHost.ticks(1);
            assertTrue(SchImGuiClient.isInitialized());
            // With no player the stage draws its hint instead of the model.
            MC.player = null;
            BaxClient.config.misc.modifyProportions.run();
            int frame = ImGui.getFrameCount();
            MC.screen.render(graphics, 0, 0, 0);
            // Background, its accent edge and the floor, then the panel's ImGui frame.
            assertEquals(List.of(frame, frame, frame), fills);
            // The frame count is frame + 1 only after render, so the panel's ImGui frame ended
            // after all three fills.
            assertEquals(frame + 1, ImGui.getFrameCount());
        } finally {
            // The player and screen are put back even when an assertion fails.
            MC.player = player;
            MC.setScreen(null);
        }
    }
}
