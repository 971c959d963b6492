/*
 * Checks that nametag parsing drops colour codes, level tags and symbols to leave the mob name.
 * Health in "current/max" form is turned into numbers, with k, M and comma forms expanded, and
 * results are cached per entity id until the text changes.
 */
package brinerix.bax.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class EntityUtilsTest {

    @Test
    void nametagsGiveMobNameAndExpandedHealth() {
        String zealot = "§8[§7Lv120§8] §c♨ §cZealot §a13M§f/§a13M§c❤";
        // Each case uses its own id, so a result cached for one nametag cannot answer another.
        assertEquals("Zealot", EntityUtils.parseMobNameCached(-101, zealot));
        assertArrayEquals(new double[] {13e6, 13e6}, EntityUtils.parseHealthCached(-101, zealot), 1e-6);

        String inquisitor = "§2﴾ §c§lMinos Inquisitor§r §e1.2M§f/§a40M§c❤ §2﴿";
        assertEquals("Minos Inquisitor", EntityUtils.parseMobNameCached(-102, inquisitor));
        assertArrayEquals(new double[] {1.2e6, 4e7}, EntityUtils.parseHealthCached(-102, inquisitor), 1e-6);

        // "1,500/2k" expands to 1500 and 2000: the comma is dropped and k multiplies by 1000.
        assertArrayEquals(new double[] {1500, 2000}, EntityUtils.parseHealthCached(-103, "[Lv5] Sheep 1,500/2k❤"), 1e-6);
        // A new text on the same entity is parsed again.
        assertEquals("Zombie", EntityUtils.parseMobNameCached(-103, "Zombie 500❤"));
        // With no "/max" part the health is null, while the name is still found.
        assertNull(EntityUtils.parseHealthCached(-103, "Zombie 500❤"));
    }
}
