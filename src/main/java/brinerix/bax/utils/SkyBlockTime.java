package brinerix.bax.utils;

/**
 * A SkyBlock date. Year 1 began at epoch 1560275700000 ms; an hour lasts 50 s, a day 20 minutes
 * (24 hours), a month 31 days and a year 12 months. Years, months and days count from 1.
 */
public record SkyBlockTime(int year, int month, int day, int hour) {

    private static final long YEAR_ONE_START = 1560275700000L;
    private static final long HOUR_MS = 50_000L;
    /**
     * 1,200,000 ms, i.e. 20 real minutes.
     */
    private static final long DAY_MS = 24 * HOUR_MS;
    private static final int DAYS_PER_MONTH = 31;
    private static final int DAYS_PER_YEAR = 12 * DAYS_PER_MONTH;

    public static SkyBlockTime now() {
        return at(System.currentTimeMillis());
    }

    static SkyBlockTime at(long epochMs) {
        long elapsed = epochMs - YEAR_ONE_START;
        // floorDiv and floorMod keep fields in range before year 1 too: one day early gives year
        // 0, month 12, day 31, hour 0.
        long days = Math.floorDiv(elapsed, DAY_MS);
        return new SkyBlockTime(
                (int) Math.floorDiv(days, DAYS_PER_YEAR) + 1,
                (int) (Math.floorMod(days, DAYS_PER_YEAR) / DAYS_PER_MONTH) + 1,
                (int) Math.floorMod(days, DAYS_PER_MONTH) + 1,
                (int) (Math.floorMod(elapsed, DAY_MS) / HOUR_MS));
    }

    /** Alternate days are those with an odd count of whole days since year 1 began. */
    public boolean isAlternateDay() {
        // This is the same day count at() derives, so year 1, month 2, day 1 gives 31, an
        // alternate day.
        long dayCount = (year - 1L) * DAYS_PER_YEAR + (month - 1L) * DAYS_PER_MONTH + (day - 1L);
        return (dayCount & 1) == 1;
    }

    /**
     * Epoch ms of the next start of hour {@code sbHour} on a day of the given kind: today if
     * today is that kind and the hour is still ahead, else the next day of that kind.
     */
    public static long nextSpawnEpochMs(int sbHour, boolean altDay) {
        return nextSpawnEpochMs(sbHour, altDay, System.currentTimeMillis());
    }

    static long nextSpawnEpochMs(int sbHour, boolean altDay, long nowMs) {
        long days = Math.floorDiv(nowMs - YEAR_ONE_START, DAY_MS);
        long spawn = YEAR_ONE_START + days * DAY_MS + sbHour * HOUR_MS;
        // Kinds alternate, so the next day of the other kind is tomorrow and of the same kind the
        // day after.
        if (((days & 1) == 1) != altDay) return spawn + DAY_MS;
        // Exactly at the hour start the spawn counts as past. At hour 12 of a matching day, sbHour
        // 10 gives hour 10 two days later.
        return spawn > nowMs ? spawn : spawn + 2 * DAY_MS;
    }
}
