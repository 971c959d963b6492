/*
 * noColorCodes removes each section sign together with the character after it. A trailing lone
 * sign is dropped, and in "§§" the second sign is consumed as the first one's code, leaving "".
 */
package brinerix.bax.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

    @Test
    void noColorCodesDropsEachSectionSignAndItsCode() {
        assertEquals("Zealot", StringUtils.noColorCodes("§aZealot"));
        assertEquals("Ender Chest (1/9)", StringUtils.noColorCodes("§l§5Ender §rChest (1/9)"));
        assertEquals("abc", StringUtils.noColorCodes("abc§"));
        assertEquals("", StringUtils.noColorCodes("§§"));
    }
}
