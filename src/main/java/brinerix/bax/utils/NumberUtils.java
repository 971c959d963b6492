package brinerix.bax.utils;

import java.util.Locale;

public final class NumberUtils {

    private NumberUtils() {}

    /**
     * Compact form with at most one decimal: 750 gives "750", 1500 "1.5k", 13000000 "13M" and
     * 2.5e9 "2.5B".
     */
    public static String formatSuffixed(double value) {
        double abs = Math.abs(value);
        if (abs >= 1e9) return oneDecimal(value / 1e9) + "B";
        if (abs >= 1e6) return oneDecimal(value / 1e6) + "M";
        if (abs >= 1e3) return oneDecimal(value / 1e3) + "k";
        return oneDecimal(value);
    }

    /** One decimal place, dropped when it is zero ("13.0" becomes "13"). */
    private static String oneDecimal(double value) {
        String s = String.format(Locale.ROOT, "%.1f", value);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }
}
