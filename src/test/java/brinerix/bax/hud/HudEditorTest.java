/*
 * Tests both HUD editors. /bax gui opens the editor for the mod's own elements, and a config
 * button opens the editor for the vanilla HUD. In each, a mouse drag moves an element, and the new
 * offset must show up in bax.json on disk. Each test puts the moved offset back and closes the
 * editor with Escape in finally, then checks that no screen is left open.
 */
package brinerix.bax.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.main.Main;

import brinerix.bax.BaxClient;
import brinerix.bax.TestHost;

class HudEditorTest {

    private static JsonObject savedConfig() throws IOException {
        // Reads the file fresh each time, so assertions see what was saved rather than the
        // in-memory config.
        return JsonParser.parseString(Files.readString(TestHost.CONFIG.resolve("bax/bax.json"))).getAsJsonObject();
    }

    /** A left-button drag by (dx, dy) from (x, y) on the open screen, as the game delivers it. */
    private static void drag(int x, int y, int dx, int dy) {
        Screen screen = Minecraft.getInstance().screen;
        Main.click(x, y, 0);
        // The drag and the release go straight to the open screen object, with the drag's deltas
        // and the release at the end point.
        screen.mouseDragged(new MouseButtonEvent(x + dx, y + dy, 0), dx, dy);
        screen.mouseReleased(new MouseButtonEvent(x + dx, y + dy, 0));
    }

    @Test
    void baxGuiListsTheHealthBarAndDraggingItSavesItsPosition() throws IOException {
        TestHost.boot();
        HudElement bar = HudElementRegistry.getElements().stream()
                .filter(e -> e.getId().equals("status_health")).findFirst().orElseThrow();
        // The starting offsets are kept to check the saved change and to put the bar back.
        int x0 = bar.getX(), y0 = bar.getY();
        int mark = TestHost.mark();
        try {
            Main.input("/bax gui");
            TestHost.ticks(1);
            assertTrue(TestHost.since(mark).contains("[SCREEN] HudEditorScreen"));
            Screen screen = Minecraft.getInstance().screen;
            // Anchored bottom-left: moving right and up grows both offsets.
            drag(bar.calcScreenX(screen.width, bar.getScaledPreviewWidth()) + 5,
                    bar.calcScreenY(screen.height, bar.getScaledPreviewHeight()) + 2, 30, -20);
            // Worked: starting 5 and 2 pixels inside the bar's drawn box, a drag of +30, -20 must
            // save x0 + 30 and y0 + 20, since the y offset grows upward.
            JsonObject pos = savedConfig().getAsJsonObject("hudStates").getAsJsonObject("status_health").getAsJsonObject("position");
            assertEquals(x0 + 30, pos.get("x").getAsInt());
            assertEquals(y0 + 20, pos.get("y").getAsInt());
        } finally {
            // Runs even when an assertion fails, so the shared bar doesn't stay moved for later
            // tests.
            bar.setX(x0);
            bar.setY(y0);
            Main.pressKey(GLFW.GLFW_KEY_ESCAPE);
        }
        // Escape closes the editor, which the host logs as no screen.
        assertTrue(TestHost.since(mark).contains("[SCREEN] none"));
    }

    @Test
    void vanillaEditorFromConfigButtonSavesHotbarOffset() throws IOException {
        TestHost.boot();
        var hotbar = BaxClient.config.vanillaHudLayout.hotbar;
        try {
            // The button's action opens the editor directly, without a command.
            BaxClient.config.general.editVanillaHudLayout.run();
            Screen screen = Minecraft.getInstance().screen;
            assertTrue(screen instanceof VanillaHudEditorScreen);
            // The hotbar's default place: centred, 22 high at the bottom.
            drag(screen.width / 2, screen.height - 5, 10, -30);
            JsonObject saved = savedConfig().getAsJsonObject("vanillaHudLayout").getAsJsonObject("hotbar");
            // Unlike the mod's own element, the hotbar stores the drag as it is: +10 across and
            // -30 for moving up.
            assertEquals(10, saved.get("x").getAsInt());
            assertEquals(-30, saved.get("y").getAsInt());
        } finally {
            hotbar.x = 0;
            hotbar.y = 0;
            Main.pressKey(GLFW.GLFW_KEY_ESCAPE);
        }
        assertNull(Minecraft.getInstance().screen);
    }
}
