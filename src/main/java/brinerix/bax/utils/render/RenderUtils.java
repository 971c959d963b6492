package brinerix.bax.utils.render;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * GUI shapes built from GuiGraphicsExtractor.fill. Every rectangle is given as x, y, width and
 * height, and no pixel is filled twice, so translucent colours stay even.
 */
public class RenderUtils {

    /** A 1px border on the inside edge of the rectangle. */
    public static void drawBorder(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        // Top and bottom rows span the full width, and the sides run from y + 1 to y + h - 1, so
        // corners are filled once.
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * @param radius corner radius as a fraction of the shorter side; 0.5 gives fully round ends
     */
    public static void fillRoundedRect(GuiGraphicsExtractor g, int x, int y, int w, int h, float radius, int color) {
        // Radius 0.25 on a 40×20 rect gives r = 5, so 5 corner rows at top and bottom.
        float r = radius * Math.min(w, h);
        // At most h / 2, so top and bottom rows never overlap and the middle fill takes the rest.
        int band = Math.min((int) Math.ceil(r), h / 2);
        for (int row = 0; row < band; row++) {
            int in = roundInset(row, r);
            rowPair(g, x, y + row, w, in, w, color);
            rowPair(g, x, y + h - 1 - row, w, in, w, color);
        }
        g.fill(x, y + band, x + w, y + h - band, color);
    }

    /**
     * The outline only, thickness pixels wide, of the shape {@link #fillRoundedRect} fills.
     */
    public static void drawRoundedRectWithOutline(GuiGraphicsExtractor g, int x, int y, int w, int h,
                                                  float radius, int thickness, int color) {
        float r = radius * Math.min(w, h);
        // At least thickness rows, so the straight top and bottom edges are drawn even when r is
        // small.
        int band = Math.min(Math.max((int) Math.ceil(r), thickness), h / 2);
        for (int row = 0; row < band; row++) {
            int out = roundInset(row, r);
            // Rows inside the top and bottom edge are solid; below them the inner edge follows a
            // corner of radius r - thickness, thickness pixels in.
            int in = row < thickness ? w : Math.max(out + thickness, thickness + roundInset(row - thickness, r - thickness));
            rowPair(g, x, y + row, w, out, in, color);
            rowPair(g, x, y + h - 1 - row, w, out, in, color);
        }
        g.fill(x, y + band, x + thickness, y + h - band, color);
        g.fill(x + w - thickness, y + band, x + w, y + h - band, color);
    }

    /**
     * A 1px outline whose corners are cut by cut pixels; for cut above 1 the corners get a
     * diagonal step.
     */
    public static void drawOutlineWithCutCorners(GuiGraphicsExtractor g, int x, int y, int w, int h, int cut, int color) {
        g.fill(x + cut, y, x + w - cut, y + 1, color);
        g.fill(x + cut, y + h - 1, x + w - cut, y + h, color);
        g.fill(x, y + cut, x + 1, y + h - cut, color);
        g.fill(x + w - 1, y + cut, x + w, y + h - cut, color);
        // Starts at 1 since rows 0 and h - 1 are the straight edges. Cut 3 puts 1px steps at x + 2
        // and x + 1.
        for (int i = 1; i < cut; i++) {
            rowPair(g, x, y + i, w, cut - i, cut - i + 1, color);
            rowPair(g, x, y + h - 1 - i, w, cut - i, cut - i + 1, color);
        }
    }

    /** A filled rectangle with all four corners cut by a diagonal of cut pixels. */
    public static void drawRectWithCutCorners(GuiGraphicsExtractor g, int x, int y, int w, int h, int cut, int color) {
        cutRect(g, x, y, w, h, cut, true, color);
    }

    /** Like {@link #drawRectWithCutCorners} with square right corners, for a partly filled bar. */
    public static void drawRectWithCutLeftCorners(GuiGraphicsExtractor g, int x, int y, int w, int h, int cut, int color) {
        cutRect(g, x, y, w, h, cut, false, color);
    }

    private static void cutRect(GuiGraphicsExtractor g, int x, int y, int w, int h, int cut, boolean cutRight, int color) {
        for (int i = 0; i < cut; i++) {
            // Row i starts cut - i in, so cut 3 gives x + 3, x + 2, x + 1. Without cutRight the
            // right end is always x + w.
            int left = x + cut - i, right = x + w - (cutRight ? cut - i : 0);
            g.fill(left, y + i, right, y + i + 1, color);
            g.fill(left, y + h - 1 - i, right, y + h - i, color);
        }
        g.fill(x, y + cut, x + w, y + h - cut, color);
    }

    /**
     * Fills one pixel row from out to in pixels in from both sides, or from out to out on the
     * other side when the two spans would meet.
     */
    private static void rowPair(GuiGraphicsExtractor g, int x, int y, int w, int out, int in, int color) {
        // When the spans would meet, as with w = 10 and in = 5, one fill avoids drawing the
        // overlap twice.
        if (2 * in >= w) {
            g.fill(x + out, y, x + w - out, y + 1, color);
            return;
        }
        g.fill(x + out, y, x + in, y + 1, color);
        g.fill(x + w - in, y, x + w - out, y + 1, color);
    }

    /** How far a corner of radius r cuts into pixel row 'row' counted from the top or bottom. */
    private static int roundInset(int row, float r) {
        if (row >= r) return 0;
        float dy = r - row - 0.5f;
        // This samples the row centre: r = 5 gives insets 3, 1, 1, 0, 0. The max covers r below
        // 0.25, and r ≤ 0 insets nothing.
        return Math.round(r - (float) Math.sqrt(Math.max(0f, r * r - dy * dy)));
    }
}
