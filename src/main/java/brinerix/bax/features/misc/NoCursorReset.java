/*
 * Holds one saved cursor position in static fields. hasRecent is true from the first save on, and
 * the getters return the last saved coordinates.
 */
package brinerix.bax.features.misc;

public final class NoCursorReset {
    private static double x;
    private static double y;
    private static boolean saved = false;

    private NoCursorReset() {
    }

    public static void save(double cursorX, double cursorY) {
        x = cursorX;
        y = cursorY;
        saved = true;
    }

    public static boolean hasRecent() {
        return saved;
    }

    public static double x() {
        return x;
    }

    public static double y() {
        return y;
    }
}
