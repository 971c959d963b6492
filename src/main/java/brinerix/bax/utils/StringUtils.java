package brinerix.bax.utils;

public final class StringUtils {

    private StringUtils() {}

    /**
     * Drops every '§' together with the character after it, so "§aZealot" gives "Zealot"; a lone
     * '§' at the end is dropped too, and no '§' is left in the result.
     */
    public static String noColorCodes(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Skipping the next char also skips a following '§', so "§§a" gives "a".
            if (c == '\u00a7') i++;
            else out.append(c);
        }
        return out.toString();
    }
}
