/*
 * Reads health, mana and defense numbers out of the action bar and keeps the latest values in
 * static fields for the getters. update skips text identical to the last one, strips colour codes
 * and runs each pattern; a value is overwritten only when its pattern matches, so stats missing
 * from a message keep their last reading. stripEnabled works on the raw coloured text and removes
 * the segments that config hides or replaces with bars. reset zeroes everything, for instance when
 * SkyBlock is left.
 */
package brinerix.bax.data;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import brinerix.bax.BaxClient;
import brinerix.bax.config.BaxConfig;
import brinerix.bax.utils.StringUtils;

public final class ActionBarData {

    /**
     * Cleared by reset so that the next message is parsed even if it repeats the last one.
     */
    private static String lastActionBar = "";

    private static int health = 0;
    private static int maxHealth = 0;
    private static int mana = 0;
    private static int maxMana = 0;
    private static int defense = 0;

    /**
     * Matches "current/max" with optional thousands commas right before the health symbol; the
     * mana and defense patterns follow the same shape.
     */
    private static final Pattern HEALTH_PATTERN = Pattern.compile("([\\d,]+)/([\\d,]+)\u2764");
    private static final Pattern MANA_PATTERN = Pattern.compile("([\\d,]+)/([\\d,]+)\\u270E");
    private static final Pattern DEFENSE_PATTERN = Pattern.compile("([\\d,]+)\\u2748");

    private ActionBarData() {}

    public static void update(String text) {
        if (text.equals(lastActionBar)) return;
        lastActionBar = text;

        String clean = StringUtils.noColorCodes(text);
        parseStats(clean);
    }

    private static void parseStats(String clean) {
        Matcher healthMatcher = HEALTH_PATTERN.matcher(clean);
        if (healthMatcher.find()) {
            health = parseCommaInt(healthMatcher.group(1));
            maxHealth = parseCommaInt(healthMatcher.group(2));
        }

        Matcher manaMatcher = MANA_PATTERN.matcher(clean);
        if (manaMatcher.find()) {
            mana = parseCommaInt(manaMatcher.group(1));
            maxMana = parseCommaInt(manaMatcher.group(2));
        }

        Matcher defenseMatcher = DEFENSE_PATTERN.matcher(clean);
        if (defenseMatcher.find()) {
            defense = parseCommaInt(defenseMatcher.group(1));
        }
    }

    /**
     * "1,234" becomes 1234; a number too large for an int throws and is read as 0.
     */
    private static int parseCommaInt(String s) {
        try {
            return Integer.parseInt(s.replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getHealth() { return health; }
    public static int getMaxHealth() { return maxHealth; }
    public static int getMana() { return mana; }
    public static int getMaxMana() { return maxMana; }
    public static int getDefense() { return defense; }

    public static void reset() {
        lastActionBar = "";
        health = 0;
        maxHealth = 0;
        mana = 0;
        maxMana = 0;
        defense = 0;
    }

    /**
     * The cc fragment skips any run of § colour codes between the number and its symbol, and each
     * segment is removed when its bar is enabled or its hide flag is set.
     */
    public static String stripEnabled(String text) {
        BaxConfig cfg = BaxClient.config;
        String cc = "(?:§.)*";
        String clean = text;
        if (cfg.statusBars.healthBar.enabled || cfg.misc.hideActionBarElements.hideHealth)
            clean = clean.replaceAll(cc + "[\\d,]+/[\\d,]+" + cc + "\u2764(?:\\+[\\d,]+[\u2581-\u2586])?", "");
        // Removes from the mana numbers up to the next gap of two or more whitespace characters,
        // or to the end of the text.
        if (cfg.statusBars.manaBar.enabled || cfg.misc.hideActionBarElements.hideMana)
            clean = clean.replaceAll(cc + "[\\d,]+/[\\d,]+" + cc + "✎[\\s\\S]*?(?=\\s{2,}|$)", "");
        if (cfg.misc.hideActionBarElements.hideDefense)
            clean = clean.replaceAll(cc + "[\\d,]+" + cc + "\u2748" + cc + " Defense", "");
        if (cfg.misc.hideActionBarElements.hideTrueDefense)
            clean = clean.replaceAll(cc + "[\\d,]+" + cc + "\u2742" + cc + " True Defense", "");
        // Closes the gaps left by removals, e.g. six spaces become two, then trims the ends.
        return clean.replaceAll("\\s{3,}", "  ").trim();
    }
}
