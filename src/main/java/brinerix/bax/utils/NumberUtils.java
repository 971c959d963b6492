package brinerix.bax.utils;

import java.util.Locale;

public final class NumberUtils {

    private static final String[] SUFFIXES = {"", "k", "M", "B"};

    private NumberUtils() {}

    /**
     * Compact form with at most one decimal: 750 gives "750", 1500 "1.5k", 13000000 "13M" and
     * 2.5e9 "2.5B".
     */
    public static String formatSuffixed(double value) {
        // The suffix is chosen after rounding, so 999999 gives "1M", not "1000k".
        int suffix = 0;
        // At 999.95, "%.1f" rounds up to "1000.0", so 999.96 gives "1k". The suffix stops at B, so
        // 2e12 gives "2000B".
        while (suffix < 3 && Math.abs(value) >= 999.95) {
            value /= 1000;
            suffix++;
        }
        return oneDecimal(value) + SUFFIXES[suffix];
    }

    /** One decimal place, dropped when it is zero ("13.0" becomes "13"). */
    private static String oneDecimal(double value) {
        String s = String.format(Locale.ROOT, "%.1f", value);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }
}
