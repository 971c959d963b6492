package brinerix.bax.features.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import imgui.ImGui;
import imgui.ImGuiIO;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import brinerix.bax.TestHost;
import brinerix.schimgui.ImGuiPointer;

class NpcFinderScreenTest {

    /** The two NPCs the Bax API stand-in serves, fetched into NpcCache at the start. */
    private static List<NpcData> cachedNpcs() throws InterruptedException {
        TestHost.boot();
        TestHost.await(() -> NpcCache.get() != null);
        return NpcCache.get();
    }

    @Test
    void npcCommandOpensFinderOverCacheAndClickRulesHold() throws InterruptedException {
        List<NpcData> npcs = cachedNpcs();
        assertEquals(2, npcs.size());
        NpcData banker = NpcCache.findByName("Banker");
        // Banker has coordinates; Elizabeth's 0, 0, 0 counts as no position.
        assertTrue(banker.hasPosition());
        assertFalse(NpcCache.findByName("Elizabeth").hasPosition());

        int mark = TestHost.mark();
        Main.input("/bax npc");
        TestHost.ticks(1);
        // The command opens the screen on the next tick, not during input.
        assertTrue(TestHost.since(mark).contains("[SCREEN] NpcFinderScreen"));
        Minecraft.getInstance().setScreen(null);

        // What a click on Banker rests on: his positions become the targets, and the warp is sent
        // unless the player is on his island.
        assertEquals(List.of(banker), NpcCache.getPositions("Banker", "Hub"));
        // Off SkyBlock no island matches, so a warp would be sent.
        TestHost.skyblock(null, null);
        assertFalse(NpcFinder.isOnTargetIsland(banker));
        // On Hub, Banker's island, no warp is needed.
        TestHost.skyblock("Hub", "Village");
        assertTrue(NpcFinder.isOnTargetIsland(banker));
        TestHost.skyblock(null, null);
    }

    @Test
    void clickingRowsSaysElizabethHasNoCoordsAndWarpsToBanker() throws InterruptedException {
        ImGuiPointer.assumeImGui();
        cachedNpcs();
        TestHost.skyblock(null, null);
        NpcFinder.clearTarget();
        Minecraft mc = Minecraft.getInstance();
        int mark = TestHost.mark();
        Main.input("/bax npc");
        TestHost.ticks(2);
        ImGuiIO io = ImGui.getIO();
        // The list is right of the island sidebar, clear of the Suggest button; rows (Elizabeth on
        // "Community Center", then Banker on "Hub") are clicked top to bottom until one closes it.
        float x = io.getDisplaySizeX() * 0.6f;
        // Steps 10 pixels down from 14% to 86% of the height and stops once a click has closed the
        // screen.
        for (float y = io.getDisplaySizeY() * 0.14f; y < io.getDisplaySizeY() * 0.86f && mc.screen instanceof NpcFinderScreen; y += 10) {
            ImGuiPointer.move(x, y);
            // A tick between move and click lets ImGui register the hover the click relies on.
            TestHost.ticks(1);
            ImGuiPointer.click(x, y);
        }
        List<String> out = TestHost.since(mark);
        try {
            assertTrue(out.stream().anyMatch(l -> l.endsWith("No coordinates available for Elizabeth")), out::toString);
            assertTrue(out.contains("[SERVER] /warp hub"), out::toString);
            assertTrue(NpcFinder.hasTarget());
            assertNull(mc.screen);
        } finally {
            // A target left set would draw a tracer in later tests.
            NpcFinder.clearTarget();
            mc.setScreen(null);
        }
    }
}
