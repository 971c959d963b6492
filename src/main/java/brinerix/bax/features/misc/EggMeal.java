/*
 * Lists six egg meals, each with a display name, a reset value, an alternate-day flag, an ARGB
 * colour and a head texture hash. Meals come in pairs that share texture and colour and differ
 * only in altDay, so a texture alone cannot tell the two apart. getActiveMeal settles this with
 * the current alternate-day state, while getColor and isKnownHash stop at the first match.
 */
package brinerix.bax.features.misc;

import brinerix.bax.utils.SkyBlockTime;

public enum EggMeal {

    BREAKFAST("Breakfast", 7, false, 0xFFC07038, "a49333d85b8a315d0336eb2df37d8a714ca24c51b8c6074f1b5b927deb516c24"),
    BRUNCH("Brunch", 7, true, 0xFFC07038, "a49333d85b8a315d0336eb2df37d8a714ca24c51b8c6074f1b5b927deb516c24"),

    LUNCH("Lunch", 14, false, 0xFF5555FF, "7ae6d2d31d8167bcaf95293b68a4acd872d66e751db5a34f2cbc6766a0356d0a"),
    DEJEUNER("Déjeuner", 14, true, 0xFF5555FF, "7ae6d2d31d8167bcaf95293b68a4acd872d66e751db5a34f2cbc6766a0356d0a"),

    DINNER("Dinner", 21, false, 0xFF55FF55, "e5e36165819fd2850f98552edcd763ff986313119283c126ace0c4cc495e76a8"),
    SUPPER("Supper", 21, true, 0xFF55FF55, "e5e36165819fd2850f98552edcd763ff986313119283c126ace0c4cc495e76a8");

    public final String mealName;
    /**
     * Passed with altDay to SkyBlockTime.nextSpawnEpochMs when the meal is claimed.
     */
    public final int resetsAt;
    public final boolean altDay;
    public final int color;
    public final String textureHash;

    EggMeal(String mealName, int resetsAt, boolean altDay, int color, String textureHash) {
        this.mealName = mealName;
        this.resetsAt = resetsAt;
        this.altDay = altDay;
        this.color = color;
        this.textureHash = textureHash;
    }

    /**
     * Returns the member of the hash's pair whose altDay equals the current alternate-day state,
     * or null for an unknown hash.
     */
    public static EggMeal getActiveMeal(String hash) {
        boolean isAlt = SkyBlockTime.now().isAlternateDay();
        for (EggMeal m : values()) {
            if (m.textureHash.equals(hash) && m.altDay == isAlt) return m;
        }
        return null;
    }

    /**
     * Unknown hashes get opaque white; both meals of a pair share one colour, so the first match
     * is enough.
     */
    public static int getColor(String hash) {
        for (EggMeal m : values()) if (m.textureHash.equals(hash)) return m.color;
        return 0xFFFFFFFF;
    }

    public static boolean isKnownHash(String hash) {
        for (EggMeal m : values()) if (m.textureHash.equals(hash)) return true;
        return false;
    }

    /**
     * Case-insensitive match on the display name, with or without its accent. Returns null when
     * nothing matches.
     */
    public static EggMeal fromName(String name) {
        for (EggMeal m : values()) {
            // For example, "dejeuner" matches Déjeuner through the accent-stripped form, so chat
            // text without the accent still resolves.
            if (m.mealName.equalsIgnoreCase(name) || m.mealName.replace('é', 'e').equalsIgnoreCase(name)) return m;
        }
        return null;
    }
}
