package brinerix.bax.features.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import baxapi.BaxApiStub;

import com.google.gson.JsonParser;

import imgui.ImGui;
import imgui.type.ImString;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;

import brinerix.bax.TestHost;
import brinerix.bax.utils.BaxApiClient;
import brinerix.schimgui.ImGuiPointer;

class NpcApiTest {

    @Test
    void npcListFromApiIsCachedAndSavedAndTheSavedOneLoadsWhenApiIsDown() throws Exception {
        TestHost.boot();
        Path saved = TestHost.CONFIG.resolve("bax/npcs.json");
        // The fetch runs in the background after boot, so the test waits for both the cache and
        // the file instead of reading them at once.
        TestHost.await(() -> NpcCache.get() != null && Files.exists(saved));
        assertEquals(List.of(new NpcData("Banker", "Hub", "hub", -2.5, 70, -68.5, "Bank"),
                new NpcData("Elizabeth", "Community Center", "elizabeth", 0, 0, 0, "")), NpcCache.get());
        assertTrue(Files.readString(saved).contains("\"elizabeth\""));

        String api = System.getProperty("bax.api");
        // Replaces the saved list with one entry lacking coordinates and description, so a later
        // match shows the file, not the API, was read.
        Files.writeString(saved, "[{\"name\":\"Saved\",\"island\":\"Hub\",\"warp_command\":\"hub\"}]");
        System.setProperty("bax.api", "http://127.0.0.1:1");
        try {
            BaxApiClient.fetchNpcs();
            // Checked right after the call, so the fallback load is done within fetchNpcs; missing
            // numbers become 0 and a missing description becomes null.
            assertEquals(List.of(new NpcData("Saved", "Hub", "hub", 0, 0, 0, null)), NpcCache.get());
        } finally {
            System.setProperty("bax.api", api);
            // Refetching from the restored API brings back the two-NPC list for the tests that
            // follow.
            BaxApiClient.fetchNpcs();
        }
        assertEquals(2, NpcCache.get().size());
    }

    @Test
    void suggestionReachesApiWithItsFieldsAndFailsWhenApiIsDown() {
        TestHost.boot();
        assertTrue(BaxApiClient.suggestNpc("Tia", "Hub", "Sells seeds", 1.5, 70, -3));
        // Compared as parsed JSON, so the key order in the request body doesn't matter.
        assertEquals(JsonParser.parseString("{\"name\":\"Tia\",\"island\":\"Hub\",\"description\":\"Sells seeds\",\"x\":1.5,\"y\":70,\"z\":-3}"),
                BaxApiStub.SUGGESTIONS.getLast());

        String api = System.getProperty("bax.api");
        System.setProperty("bax.api", "http://127.0.0.1:1");
        try {
            // A failed connection makes suggestNpc return false rather than throw.
            assertFalse(BaxApiClient.suggestNpc("Tia", "Hub", "", 0, 0, 0));
        } finally {
            System.setProperty("bax.api", api);
        }
    }

    @Test
    void suggestFormRefusesAnEmptyNameAndSendsTheFilledForm() throws Exception {
        ImGuiPointer.assumeImGui();
        TestHost.boot();
        int[] submit = {0};
        NpcFinderScreen screen = new NpcFinderScreen() {
            @Override
            protected void renderImGui() {
                super.renderImGui();
                // Reopens the finder's window only to learn the Submit button's ImGui id.
                ImGui.begin("NPC Finder");
                submit[0] = ImGui.getID("Submit Suggestion");
                ImGui.end();
            }
        };
        // The form flag and its island field are private, so they are set by reflection before the
        // screen opens.
        field("showSuggestForm").set(screen, true);
        ((ImString) field("sugIsland").get(screen)).set("Hub");
        Minecraft.getInstance().setScreen(screen);
        try {
            // Two ticks let the screen render, which lays out the form and fills submit[0].
            TestHost.ticks(2);
            float x = ImGui.getIO().getDisplaySizeX() * 0.225f + 24; // the finder's left edge
            int before = BaxApiStub.SUGGESTIONS.size();
            assertTrue(ImGuiPointer.clickItem(x, submit[0]));
            // Sending happens off the calling thread, so the test waits before checking that the
            // empty-name click sent nothing; checking at once would pass even with a request on
            // its way.
            Thread.sleep(300);
            assertEquals(before, BaxApiStub.SUGGESTIONS.size());

            ((ImString) field("sugName").get(screen)).set("Tia");
            assertTrue(ImGuiPointer.clickItem(x, submit[0]));
            // Here a request is expected, so the test waits on the count rather than a fixed
            // sleep.
            TestHost.await(() -> BaxApiStub.SUGGESTIONS.size() > before);
            assertEquals("Tia", BaxApiStub.SUGGESTIONS.getLast().get("name").getAsString());
            assertEquals("Hub", BaxApiStub.SUGGESTIONS.getLast().get("island").getAsString());
        } finally {
            Minecraft.getInstance().setScreen(null);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        // Looks only in NpcFinderScreen itself, not its superclasses, so these fields must be
        // declared there.
        Field f = NpcFinderScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
