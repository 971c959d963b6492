/*
 * formatSuffixed keeps numbers under 1000 whole and scales larger ones to k, M or B with at most
 * one decimal, dropping a trailing ".0".
 */
package brinerix.bax.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NumberUtilsTest {

    @Test
    void formatSuffixedUsesKMBWithOneDecimalAtMost() {
        assertEquals("750", NumberUtils.formatSuffixed(750));
        assertEquals("1.5k", NumberUtils.formatSuffixed(1500));
        assertEquals("13M", NumberUtils.formatSuffixed(13_000_000));
        assertEquals("2.5B", NumberUtils.formatSuffixed(2.5e9));
        // 999,999 is 999.999k, which rounds up into the next suffix and prints as 1M.
        assertEquals("1M", NumberUtils.formatSuffixed(999_999));
    }
}
