/*
 * Turns on the commission screen and completion toasts, opens a Commissions chest, fills it as the
 * server would and checks the replacement screen. The screen parses commission cards from item
 * lore, forwards a click on a card to that commission's slot, and toasts a commission that becomes
 * completed only once, even when the completed item is seen on two ticks. The original config
 * flags are saved first and put back in finally.
 */
package brinerix.bax.features.screen.commission;

import static brinerix.bax.features.screen.Menus.field;
import static brinerix.bax.features.screen.Menus.fill;
import static brinerix.bax.features.screen.Menus.item;
import static brinerix.bax.features.screen.Menus.open;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.world.item.Items;

import brinerix.bax.BaxClient;
import brinerix.bax.TestHost;

class CommissionScreenTest {

    @Test
    void commissionsMenuShowsCardsClicksTheirSlotsAndNotifiesCompletionOnce() throws Exception {
        TestHost.boot();
        var cfg = BaxClient.config.mining.commissions;
        boolean screenWas = cfg.commissionScreenEnabled, notifyWas = cfg.completionNotification;
        cfg.commissionScreenEnabled = true;
        cfg.completionNotification = true;
        try {
            Screen screen = open("Commissions");
            assertInstanceOf(CommissionScreen.class, screen);
            fill(0, item(Items.STAINED_GLASS_PANE.black(), " "));
            fill(11, item(Items.DYE.lime(), "Commission #1", "", "Mithril Miner", "Progress: 50%"));
            fill(12, item(Items.DYE.lime(), "Commission #2", "", "Goblin Slayer", "COMPLETED"));
            fill(49, item(Items.BARRIER, "Close"));
            int mark = TestHost.mark();
            // One tick lets the screen read the filled slots.
            TestHost.ticks(1);
            List<CommissionData> cards = field(screen, "commissions");
            // Only the two lime-dye items become cards, not the pane in slot 0 or the Close
            // barrier in slot 49; "Progress: 50%" reads as 0.5 and "COMPLETED" marks the second
            // card done.
            assertEquals(2, cards.size());
            assertEquals(0.5f, cards.get(0).progress);
            assertFalse(cards.get(0).completed);
            assertTrue(cards.get(1).completed);

            int left = field(screen, "leftPos"), top = field(screen, "topPos");
            // The point lies inside the first card; the logged click names container 7 from
            // Menus.open, slot 11, button 0 and a pickup, so the card forwards to its item's slot.
            Main.click(left + 20, top + 28 + 1 + 10 + 5, 0);
            assertEquals(List.of("[SERVER] click 7 11 0 PICKUP"), TestHost.since(mark));

            mark = TestHost.mark();
            // The same completed item is filled on two ticks, and only one toast may appear, so
            // completion is announced on the change and not on every read.
            for (int read = 0; read < 2; read++) {
                fill(11, item(Items.DYE.lime(), "Commission #1", "", "Mithril Miner", "COMPLETED"));
                TestHost.ticks(1);
            }
            assertEquals(List.of("[TOAST] Commission Completed! - Mithril Miner"),
                    TestHost.since(mark).stream().filter(l -> l.startsWith("[TOAST]")).toList());
        } finally {
            Minecraft.getInstance().setScreen(null);
            cfg.commissionScreenEnabled = screenWas;
            cfg.completionNotification = notifyWas;
        }
    }
}
