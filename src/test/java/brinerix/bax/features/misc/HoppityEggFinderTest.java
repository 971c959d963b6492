/*
 * Checks Hoppity egg tracking. A claim chat line on SkyBlock stores nothing while the access check
 * refuses. `HoppityEggStorage` writes each meal's next spawn time when the meal is marked claimed,
 * and 0 when it is marked ready. `allReady` holds only once no meal is waiting. `stored` reads the
 * storage file, or gives null when it does not exist.
 */
package brinerix.bax.features.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import net.minecraft.client.main.Main;

import brinerix.bax.BaxClient;
import brinerix.bax.TestHost;
import brinerix.bax.utils.DataPaths;
import brinerix.bax.utils.SkyBlockTime;

class HoppityEggFinderTest {

    @Test
    void claimMessageStoresNothingBehindTheAccessCheck() throws IOException {
        TestHost.boot();
        BaxClient.config.misc.hoppityEggs.enabled = true;
        try {
            TestHost.skyblock("Hub", "Village");
            // Content before the message, or null with no file; equality after twenty ticks shows
            // nothing was written.
            String before = stored();
            Main.input("§d§lHOPPITY'S HUNT §r§dYou found a §r§6Chocolate Breakfast Egg! §r§7(§e50§7)");
            TestHost.ticks(20);
            assertEquals(before, stored());
        } finally {
            BaxClient.config.misc.hoppityEggs.enabled = false;
            TestHost.skyblock(null, null);
        }
    }

    @Test
    void storageKeepsTheMealsNextSpawnFromSkyBlockTime() throws IOException {
        TestHost.boot();
        HoppityEggStorage.markClaimed(EggMeal.DEJEUNER);
        // `markClaimed` is expected to store this SkyBlock-time value under the meal's name.
        long expected = SkyBlockTime.nextSpawnEpochMs(14, true);
        assertEquals(expected, JsonParser.parseString(stored()).getAsJsonObject().get("DEJEUNER").getAsLong());
        assertTrue(HoppityEggStorage.isClaimed(EggMeal.DEJEUNER));
        // A claimed meal is not ready, so `allReady` is false until `markReady` stores 0 for it.
        assertFalse(HoppityEggStorage.allReady());
        HoppityEggStorage.markReady(EggMeal.DEJEUNER);
        assertEquals(0, JsonParser.parseString(stored()).getAsJsonObject().get("DEJEUNER").getAsLong());
        assertTrue(HoppityEggStorage.allReady());
    }

    private static String stored() throws IOException {
        return Files.exists(DataPaths.HOPPITY) ? Files.readString(DataPaths.HOPPITY) : null;
    }
}
