/*
 * Covers how a refused access check affects the client, and the hashing that names players. With
 * access refused, the gated /bax subcommands are absent and the hoppity features stay locked;
 * sha256 gives lowercase hex, and hashOf hashes a UUID's string form.
 */
package brinerix.bax.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.client.main.Main;

import brinerix.bax.BaxClient;
import brinerix.bax.TestHost;

class BaxApiClientTest {

    @Test
    void refusedAccessLeavesGatedCommandsOutAndHoppityOptionsHidden() throws InterruptedException {
        TestHost.boot();
        // Asks again as the start does; the stand-in's answer is back well within the wait.
        BaxApiClient.initAuth();
        // The answer arrives asynchronously; the sleep gives it time, and the following tick runs
        // the client once more before the checks.
        Thread.sleep(300);
        TestHost.ticks(1);
        assertFalse(AuthUtils.isAllowed());
        assertFalse(BaxClient.config.misc.hoppityEggs.unlockedFeatures);

        int mark = TestHost.mark();
        // Each gated name is sent as typed input. One tick later the log since the mark must hold
        // exactly the three unknown-command lines in that order, so no other output may appear in
        // between.
        for (String gated : List.of("high", "entities", "hypixelapi")) Main.input("/bax " + gated);
        TestHost.ticks(1);
        assertEquals(List.of("[CHAT] Unknown or incomplete command: bax high", "[CHAT] Unknown or incomplete command: bax entities",
                "[CHAT] Unknown or incomplete command: bax hypixelapi"), TestHost.since(mark));
    }

    @Test
    void playersAreNamedByTheLowercaseSha256OfTheirUuidString() {
        // "abc" is the standard SHA-256 test input, and its digest is expected as 64 lowercase hex
        // digits.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", BaxApiClient.sha256("abc"));
        UUID id = UUID.fromString("0f5e6b1c-2d3a-4b5c-8d7e-9f0a1b2c3d4e");
        assertEquals(BaxApiClient.sha256(id.toString()), BaxApiClient.hashOf(id));
    }
}
