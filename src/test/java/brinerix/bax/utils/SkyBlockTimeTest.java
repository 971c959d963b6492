/*
 * Checks the calendar that SkyBlockTime derives from an epoch-millisecond instant, and the
 * next-spawn search built on that calendar.
 */
package brinerix.bax.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SkyBlockTimeTest {

    /**
     * The instant that at() maps to year 1, month 1, day 1, hour 0.
     */
    private static final long START = 1560275700000L;
    /**
     * A calendar hour lasts 50,000 ms, so a day is 1,200,000 ms; 12 months of 31 days make a
     * 372-day year, which is why START plus 372 days falls in year 2.
     */
    private static final long HOUR = 50_000L;
    private static final long DAY = 24 * HOUR;

    @Test
    void datesAndAlternateDaysCountFromYearOne() {
        assertEquals(new SkyBlockTime(1, 1, 1, 0), SkyBlockTime.at(START));
        assertFalse(SkyBlockTime.at(START).isAlternateDay());
        // Day 2 is alternate and day 1 is not; with day 372 alternate and the next year's first
        // day not, these cases fit the rule that days an odd count after START are alternate.
        assertTrue(SkyBlockTime.at(START + DAY + 7 * HOUR).isAlternateDay());
        SkyBlockTime lastOfYear = SkyBlockTime.at(START + 371 * DAY + 24 * HOUR - 1);
        assertEquals(new SkyBlockTime(1, 12, 31, 23), lastOfYear);
        assertTrue(lastOfYear.isAlternateDay());
        assertEquals(new SkyBlockTime(2, 1, 1, 0), SkyBlockTime.at(START + 372 * DAY));
        assertFalse(SkyBlockTime.at(START + 372 * DAY).isAlternateDay());
    }

    @Test
    void nextSpawnIsTodayWhenAheadElseTheNextDayOfItsKind() {
        long day10 = START + 10 * DAY; // an even, not alternate, day
        // Asked at hour 3 of day 10, a normal-day spawn at hour 7 is later the same day, while
        // asking for an alternate day moves it to day 11.
        assertEquals(day10 + 7 * HOUR, SkyBlockTime.nextSpawnEpochMs(7, false, day10 + 3 * HOUR));
        assertEquals(day10 + DAY + 7 * HOUR, SkyBlockTime.nextSpawnEpochMs(7, true, day10 + 3 * HOUR));
        // Past the hour (or at it): across the day boundary to the next day of the same kind.
        assertEquals(day10 + 2 * DAY + 21 * HOUR, SkyBlockTime.nextSpawnEpochMs(21, false, day10 + 22 * HOUR));
        // day10 plus DAY is day 11, which is already alternate, and its hour 14 is reached
        // exactly, so the next alternate day, day 13, is returned.
        assertEquals(day10 + 3 * DAY + 14 * HOUR, SkyBlockTime.nextSpawnEpochMs(14, true, day10 + DAY + 14 * HOUR));
    }
}
