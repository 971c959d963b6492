package brinerix.bax.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses SkyBlock mob nametags such as "[Lv120] ♨ Zealot 13M/13M❤" or
 * "﴾ Minos Inquisitor 1.2M/40M❤ ﴿".
 */
public final class EntityUtils {

    private static final Pattern LEVEL = Pattern.compile("\\[Lv\\d+]");
    /** Current and, when shown, max health before the heart, e.g. "1.2M/40M❤" or "5,000❤". */
    private static final Pattern HEALTH = Pattern.compile("([\\d.,]+[kMB]?)(?:/([\\d.,]+[kMB]?))?❤");

    /** Last parse per entity id; reused while the nametag text stays the same. */
    private static final Map<Integer, Parsed> CACHE = new HashMap<>();

    /**
     * The health array is shared: every call for the same entity and unchanged text returns this
     * same instance, so callers must not modify it.
     */
    private record Parsed(String raw, String name, double[] health) {}

    private EntityUtils() {}

    /** The mob name with level tag, icons, health and brackets removed, e.g. "Zealot". */
    public static String parseMobNameCached(int entityId, String rawNametag) {
        return parsed(entityId, rawNametag).name();
    }

    /**
     * {current, max} with k/M/B suffixes and commas expanded, so "1.2M/40M❤" gives
     * {1200000, 40000000}; null when the nametag shows no current/max pair.
     */
    public static double[] parseHealthCached(int entityId, String rawNametag) {
        return parsed(entityId, rawNametag).health();
    }

    private static Parsed parsed(int entityId, String raw) {
        Parsed p = CACHE.get(entityId);
        // The check is on the raw text, so a change of colour codes alone also reparses.
        // rawNametag must not be null.
        if (p == null || !p.raw().equals(raw)) {
            String clean = StringUtils.noColorCodes(raw);
            p = new Parsed(raw, parseName(clean), parseHealth(clean));
            CACHE.put(entityId, p);
        }
        return p;
    }

    /** Words without any letter or digit (icons, the ﴾ ﴿ brackets) are dropped. */
    private static String parseName(String clean) {
        // The level tag goes first, then health: "[Lv120] ♨ Zealot 13M/13M❤" leaves " ♨ Zealot ",
        // and the loop keeps only "Zealot".
        String rest = HEALTH.matcher(LEVEL.matcher(clean).replaceAll("")).replaceAll("");
        StringBuilder name = new StringBuilder();
        for (String word : rest.trim().split("\\s+")) {
            if (word.codePoints().noneMatch(Character::isLetterOrDigit)) continue;
            if (!name.isEmpty()) name.append(' ');
            name.append(word);
        }
        return name.toString();
    }

    private static double[] parseHealth(String clean) {
        Matcher m = HEALTH.matcher(clean);
        // Only the first health match counts. A bare "5,000❤" has no max and gives null.
        if (!m.find() || m.group(2) == null) return null;
        try {
            return new double[] {expand(m.group(1)), expand(m.group(2))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "13M" gives 13000000, "1,500" gives 1500. */
    private static double expand(String number) {
        String s = number.replace(",", "");
        double mult = switch (s.charAt(s.length() - 1)) {
            case 'k' -> 1e3;
            case 'M' -> 1e6;
            case 'B' -> 1e9;
            default -> 1;
        };
        if (mult != 1) s = s.substring(0, s.length() - 1);
        return Double.parseDouble(s) * mult;
    }
}
