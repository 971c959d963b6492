/*
 * Checks that the three status bars are registered as HUD elements and that the health bar draws
 * only on SkyBlock, taking its fill from the action bar. Each frame's effect is read back through
 * the preset it last applied and the background colour that goes with it. The finally block turns
 * the bar off, restores the preset and leaves SkyBlock.
 */
package brinerix.bax.features.statusbars;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.main.Main;

import brinerix.bax.BaxClient;
import brinerix.bax.TestHost;
import brinerix.bax.config.BaxConfig.StatusBars.ColorPreset;
import brinerix.bax.hud.HudElement;
import brinerix.bax.hud.HudElementRegistry;

class StatusBarsTest {

    @Test
    void threeBarsRegisteredAndHealthBarRendersEachFrameOnSkyblock() {
        TestHost.boot();
        List<HudElement> elements = HudElementRegistry.getElements();
        assertEquals(List.of("status_exp", "status_health", "status_mana"),
                elements.stream().map(HudElement::getId).sorted().toList());
        HealthBarHud health = (HealthBarHud) elements.stream().filter(e -> e instanceof HealthBarHud).findFirst().orElseThrow();

        // Only the health bar is on, and its render applies a newly chosen colour preset, so the
        // preset shows whether it ran in a frame.
        var sb = BaxClient.config.statusBars;
        sb.healthBar.enabled = true;
        sb.colorPreset = ColorPreset.DRACULA;
        try {
            Main.frame();
            // Off SkyBlock the frame leaves the preset at CATPPUCCIN even though DRACULA is
            // chosen.
            assertEquals(ColorPreset.CATPPUCCIN, sb.lastAppliedPreset, "drawn off SkyBlock");

            TestHost.skyblock("Hub", "Village");
            Main.input("actionbar: §c1000/1500❤     §a250§a❈ Defense     §b400/500✎ Mana");
            Main.frame();
            // The action bar's 1000/1500 gives a fill of 1000/1500, about 0.667, and the defense
            // and mana text in the same line doesn't disturb it.
            assertEquals(1000f / 1500, health.getFill());
            assertEquals(ColorPreset.DRACULA, sb.lastAppliedPreset);
            // Applying a preset also sets the background colour, here DRACULA's.
            assertEquals(0xF2282A36, sb.backgroundColor);

            sb.colorPreset = ColorPreset.CATPPUCCIN;
            Main.frame();
            // Switching back is picked up on the next frame with no further input.
            assertEquals(ColorPreset.CATPPUCCIN, sb.lastAppliedPreset);
            assertEquals(0xF21E1E2E, sb.backgroundColor);
        } finally {
            sb.healthBar.enabled = false;
            sb.colorPreset = ColorPreset.CATPPUCCIN;
            TestHost.skyblock(null, null);
        }
    }
}
