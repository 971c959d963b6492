/*
 * Checks how HypixelData works out where the player is on Hypixel SkyBlock. It reads the sidebar
 * and tab list that TestHost.skyblock sets up, and a Mod API location packet. It also checks that
 * island changes post IslandChangeEvent and that joining sends party and player info requests.
 * Each test ends by leaving SkyBlock, so later tests start off it.
 */
package brinerix.bax.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.hypixel.data.type.GameType;
import net.hypixel.modapi.HypixelModAPI;
import net.hypixel.modapi.packet.impl.clientbound.event.ClientboundLocationPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import brinerix.bax.TestHost;
import brinerix.bax.event.EventBus;
import brinerix.bax.event.HandleEvent;
import brinerix.bax.event.types.IslandChangeEvent;

class HypixelDataTest {

    /**
     * Records each island change as previous>new, so the test can check which changes were posted.
     */
    static final class IslandChanges {
        final List<String> seen = new ArrayList<>();
        @HandleEvent void onIslandChange(IslandChangeEvent e) { seen.add(e.getPreviousIsland() + ">" + e.getNewIsland()); }
    }

    @Test
    void scoreboardAndTabListGiveIslandLocationAndProfile() {
        TestHost.boot();
        IslandChanges changes = new IslandChanges();
        EventBus.register(changes);
        try {
            // Leaving first makes the arrival on the Hub a change from UNKNOWN.
            TestHost.skyblock(null, null);
            TestHost.skyblock("Hub", "Village");
            assertTrue(HypixelData.isOnHypixel() && HypixelData.isOnSkyblock());
            assertEquals(Island.HUB, HypixelData.getCurrentIsland());
            assertSame(Island.Hub.VILLAGE, HypixelData.getCurrentLocation());
            assertEquals("Apple", HypixelData.getCurrentProfile());

            // Hypixel splits a row over team prefix, owner and suffix and pads it with filler.
            sidebarRow(" §7⏣ §bVil", "§a\uD83D\uDC7E§r", "la\u200Bge⚽");
            // Prefix, owner and suffix join into the Village row once colour codes and the padding
            // characters are dropped.
            assertSame(Island.Hub.VILLAGE, HypixelData.getCurrentLocation());
            sidebarRow("", " §7⏣ §bNowhere", "");
            // A row that names no known location clears the location to null.
            assertNull(HypixelData.getCurrentLocation());
            // Only the arrival on the Hub was posted, because row and location changes on the same
            // island post no IslandChangeEvent.
            assertEquals(List.of("UNKNOWN>HUB"), changes.seen);
        } finally {
            TestHost.skyblock(null, null);
        }
    }

    @Test
    void modApiLocationPacketSetsIslandAndJoinRequestsPartyAndPlayerInfo() {
        TestHost.boot();
        Minecraft mc = Minecraft.getInstance();
        String loadedMods = System.getProperty("fabric.loadedMods", "");
        // With the Mod API listed as loaded, initProviders is run again before the packet is
        // handled. Finally restores the old value and runs initProviders once more.
        System.setProperty("fabric.loadedMods", "hypixel-mod-api");
        try {
            HypixelData.initProviders();
            TestHost.skyblock(null, null);
            // Sets the Hypixel brand again, since skyblock(null, null) set a vanilla one.
            mc.getConnection().setServerBrand("Hypixel BungeeCord");
            HypixelModAPI.getInstance().handle(new ClientboundLocationPacket("mini1A", GameType.SKYBLOCK, null, null, "Dwarven Mines"));
            // The packet's SKYBLOCK game type and Dwarven Mines mode give Island.DWARVEN_MINES
            // after one tick.
            TestHost.ticks(1);
            assertTrue(HypixelData.isOnSkyblock());
            assertEquals(Island.DWARVEN_MINES, HypixelData.getCurrentIsland());

            int mark = TestHost.mark();
            ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(mc.getConnection(), null, mc);
            // since(mark) must equal this list exactly, so the join sends these two packets in
            // this order and prints nothing else.
            assertEquals(List.of("[SERVER] ServerboundPartyInfoPacket", "[SERVER] ServerboundPlayerInfoPacket"), TestHost.since(mark));
        } finally {
            System.setProperty("fabric.loadedMods", loadedMods);
            HypixelData.initProviders();
            TestHost.skyblock(null, null);
        }
    }

    /** A SKYBLOCK sidebar with one row shown as prefix + owner + suffix, then a tick. */
    private static void sidebarRow(String prefix, String owner, String suffix) {
        Scoreboard board = Minecraft.getInstance().level.getScoreboard();
        Objective sidebar = new Objective(Component.literal("§e§lSKYBLOCK"));
        board.setDisplayObjective(DisplaySlot.SIDEBAR, sidebar);
        PlayerTeam team = new PlayerTeam("row");
        team.setPlayerPrefix(Component.literal(prefix));
        team.setPlayerSuffix(Component.literal(suffix));
        board.addPlayerToTeam(owner, team);
        // The score puts the owner on the sidebar with the team's prefix and suffix around it, and
        // the tick lets HypixelData read the row.
        board.setScore(owner, sidebar, 1);
        TestHost.ticks(1);
    }
}
