/*
 * Tests BaxConfig against its real file in the test config folder. Each test writes JSON there,
 * loads a fresh BaxConfig from it and checks the result. The first test covers partial files, the
 * editor buttons and saving. The second covers null repair, clamping, legacy migration and a file
 * that won't parse. Each finally saves the client's live config over the file, so later tests
 * don't read what a test wrote.
 */
package brinerix.bax.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.main.Main;

import brinerix.bax.BaxClient;
import brinerix.bax.TestHost;

class BaxConfigTest {

    /**
     * This is the path loadConfig reads and save writes, under the folder TestHost points
     * fabric.configDir at.
     */
    private static final Path FILE = TestHost.CONFIG.resolve("bax/bax.json");

    @Test
    void aChangedFileIsLoadedItsButtonsStillOpenScreensAndSaveWritesAChange() throws IOException {
        TestHost.boot();
        try {
            Files.writeString(FILE, """
                    {"general": {"hudBackground": false}, "misc": {"nightReminder": true}}
                    """);
            BaxConfig config = new BaxConfig().loadConfig();
            assertFalse(config.general.hudBackground);
            assertTrue(config.misc.nightReminder);
            // Keys the file leaves out keep their defaults.
            assertTrue(config.misc.auctionHouseEnter);
            assertEquals(40, config.misc.ghostPlayers.opacity);

            int mark = TestHost.mark();
            // Each editor is left with Escape, as a player leaves it.
            for (Runnable button : List.of(config.general.editHudLayout, config.general.editVanillaHudLayout, config.misc.modifyProportions)) {
                button.run();
                Main.pressKey(GLFW.GLFW_KEY_ESCAPE);
            }
            // Each button opens its editor and Escape closes it, so the screen lines alternate an
            // editor's name with none, in button order.
            assertEquals(List.of("[SCREEN] HudEditorScreen", "[SCREEN] none", "[SCREEN] VanillaHudEditorScreen", "[SCREEN] none",
                    "[SCREEN] ProportionsScreen", "[SCREEN] none"), TestHost.since(mark).stream().filter(l -> l.startsWith("[SCREEN]")).toList());

            config.misc.ghostPlayers.opacity = 55;
            // save writes the whole config, but the read checks only the changed value at
            // misc.ghostPlayers.opacity.
            config.save();
            assertEquals(55, JsonParser.parseString(Files.readString(FILE)).getAsJsonObject().getAsJsonObject("misc")
                    .getAsJsonObject("ghostPlayers").get("opacity").getAsInt());
        } finally {
            BaxClient.config.save();
        }
    }

    @Test
    void loadRepairsNullsClampsValuesMigratesLegacyPositionsAndSurvivesABrokenFile() throws IOException {
        TestHost.boot();
        try {
            Files.writeString(FILE, """
                    {"general": {"accentColor": 1193046},
                     "misc": {"ghostPlayers": null, "smallPeople": {"scaleX": 400, "scaleY": 0, "partScale": [0, 250]}},
                     "vanillaHudLayout": {"hotbar": {"x": 7}, "health": null},
                     "hudStates": {"status_mana": {"position": {"x": 3, "y": 4, "scale": 9}}},
                     "healthBar": {"x": 30, "y": 40, "horizontalAnchor": "RIGHT", "verticalAnchor": "BOTTOM"}}
                    """);
            BaxConfig config = new BaxConfig().loadConfig();
            // A null ghostPlayers object comes back as its default, with opacity 40. A null
            // vanillaHudLayout.health also comes back non-null, while hotbar keeps the x of 7 from
            // the file.
            assertEquals(40, config.misc.ghostPlayers.opacity);
            assertEquals(7, config.vanillaHudLayout.hotbar.x);
            assertNotNull(config.vanillaHudLayout.health);
            // 1193046 is 0x123456, and the loaded colour gains an opaque 0xFF top byte.
            assertEquals(0xFF123456, config.general.accentColor);
            // scaleX 400 comes back as 150 and scaleY 0 as 100, and a two-entry partScale becomes
            // 18 entries of 100.
            assertEquals(List.of(150, 100), List.of(config.misc.smallPeople.scaleX, config.misc.smallPeople.scaleY));
            assertEquals(18, config.misc.smallPeople.partScale.length);
            assertTrue(Arrays.stream(config.misc.smallPeople.partScale).allMatch(v -> v == 100));
            // A saved scale of 9 is held to 3.
            assertEquals(3.0f, config.hudStates.get("status_mana").position.scale);
            // The top-level healthBar is moved into hudStates under elusive_health_bar, keeping x,
            // y and both anchors.
            BaxConfig.HudState bar = config.hudStates.get("elusive_health_bar");
            assertEquals(List.of(30, 40, BaxConfig.HorizontalAnchor.RIGHT, BaxConfig.VerticalAnchor.BOTTOM),
                    List.of(bar.position.x, bar.position.y, bar.anchor.horizontal, bar.anchor.vertical));

            // A null anchor name keeps the default anchor.
            Files.writeString(FILE, "{\"healthBar\": {\"x\": 30, \"y\": 40, \"horizontalAnchor\": null}}");
            bar = new BaxConfig().loadConfig().hudStates.get("elusive_health_bar");
            assertEquals(List.of(30, BaxConfig.HorizontalAnchor.LEFT), List.of(bar.position.x, bar.anchor.horizontal));

            // The truncated file fails to parse, and loading falls back to defaults instead of
            // throwing, as the default accent colour shows.
            Files.writeString(FILE, "{\"misc\": ");
            config = new BaxConfig().loadConfig();
            assertEquals(0xFF5B8DEF, config.general.accentColor);
        } finally {
            BaxClient.config.save();
        }
    }
}
