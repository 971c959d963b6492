/*
 * Holds the drawing and sizing logic shared by the status bars, while each subclass supplies its
 * values, text, colors and a config-backed width. A bar shows only when its own config toggle is
 * on and the player is on Skyblock. On each draw it first applies any newly chosen color preset,
 * then eases the shown fill toward the subclass's target. After that it draws either plain text or
 * a bordered bar with centered text, which can be scaled about its top-left corner.
 */
package brinerix.bax.features.statusbars;

import java.text.NumberFormat;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import brinerix.bax.BaxClient;
import brinerix.bax.config.BaxConfig;
import brinerix.bax.data.HypixelData;
import brinerix.bax.hud.HudElement;
import brinerix.bax.utils.render.RenderUtils;

/**
 * Base HUD element for status bars (Health, Mana, EXP).
 */
public abstract class StatusBarHud extends HudElement {

    private static final int BAR_HEIGHT = 12;
    private static final int TEXT_HEIGHT = 7;
    /**
     * This is the decay rate per second of the gap between the shown fill and the target. At 60
     * fps the delta is about 0.0167 s, so the gap is multiplied by exp(-0.42), roughly 0.66, on
     * each frame.
     */
    private static final float LERP_SPEED = 25f;
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getIntegerInstance();

    /**
     * A value of -1 means no frame has been drawn yet, so the first draw snaps straight to the
     * target.
     */
    private float displayFill = -1f;
    private long lastNanos = 0L;

    protected StatusBarHud(String id, String name) {
        super(id, name, 0, 0);
    }

    protected abstract boolean isBarEnabled();
    protected abstract int getCurrent();
    protected abstract int getMax();
    protected abstract float getFill();
    protected abstract String getDisplayText();
    protected abstract int getFillColor();
    protected abstract int getTextColor();
    protected abstract int getBarWidth();
    protected abstract void setBarWidth(int width);

    /** Color for the overflow portion. Return -1 to disable. */
    protected int getOverflowColor() {
        return -1;
    }

    @Override
    public boolean isWidthResizable() {
        return true;
    }

    @Override
    public void setWidth(int width) {
        // Widths are clamped to the range 50 to 300 before they are stored, so a requested width
        // of 400 is saved as 300.
        setBarWidth(Math.max(50, Math.min(300, width)));
    }

    @Override
    public boolean isEnabled() {
        return isBarEnabled() && HypixelData.isOnSkyblock();
    }

    @Override
    public int getContentWidth() {
        return getBarWidth();
    }

    @Override
    public int getContentHeight() {
        // In numbers-only mode the element is reported as text-height tall, although renderAt
        // still passes BAR_HEIGHT to drawBar.
        return BaxClient.config.statusBars.numbersOnly ? TEXT_HEIGHT : BAR_HEIGHT;
    }

    @Override
    public void renderContent(GuiGraphicsExtractor context, int x, int y) {}

    @Override
    public void renderAt(GuiGraphicsExtractor context, int screenX, int screenY) {
        int w = getBarWidth();
        int h = BAR_HEIGHT;
        float scale = getScale();

        // The code translates first and then draws at 0,0, so the scale grows the bar about its
        // own top-left corner and does not also multiply the screen position.
        if (scale != 1.0f) {
            context.pose().pushMatrix();
            context.pose().translate(screenX, screenY);
            context.pose().scale(scale, scale);
            drawBar(context, 0, 0, w, h);
            context.pose().popMatrix();
        } else {
            drawBar(context, screenX, screenY, w, h);
        }
    }

    private void drawBar(GuiGraphicsExtractor context, int x, int y, int w, int h) {
        // The preset is checked before any color is read, so a preset changed in config takes
        // effect on the same frame.
        checkPreset();

        // Exponentially ease the displayed fill toward the target, with the frame delta capped
        float targetFill = getFill();
        long now = System.nanoTime();
        if (displayFill < 0 || lastNanos == 0L) {
            displayFill = targetFill;
        } else {
            // The delta is capped at 0.05 s, so after a long gap between frames the bar still
            // eases and does not jump most of the way at once.
            float deltaSec = Math.min((now - lastNanos) / 1_000_000_000f, 0.05f);
            displayFill = targetFill + (displayFill - targetFill) * (float) Math.exp(-LERP_SPEED * deltaSec);
        }
        lastNanos = now;

        // The easing above still runs in this mode, so displayFill stays current when the bar view
        // is switched back on.
        if (BaxClient.config.statusBars.numbersOnly) {
            String text = getDisplayText();
            if (text != null && !text.isEmpty()) {
                context.text(client.font, text, x, y, getTextColor(), true);
            }
            return;
        }

        int bgColor = BaxClient.config.statusBars.backgroundColor;
        int borderColor = BaxClient.config.statusBars.borderColor;
        boolean rounded = BaxClient.config.statusBars.roundedCorners;

        // A border is drawn only when the top 8 bits, the alpha of the ARGB color, are nonzero.
        if ((borderColor >>> 24) > 0) {
            if (rounded) {
                RenderUtils.drawOutlineWithCutCorners(context, x, y, w, h, 1, borderColor);
                // These four single-pixel fills sit one pixel inside each corner of the outline.
                context.fill(x + 1, y + 1, x + 2, y + 2, borderColor);
                context.fill(x + w - 2, y + 1, x + w - 1, y + 2, borderColor);
                context.fill(x + 1, y + h - 2, x + 2, y + h - 1, borderColor);
                context.fill(x + w - 2, y + h - 2, x + w - 1, y + h - 1, borderColor);
            } else {
                RenderUtils.drawBorder(context, x, y, w, h, borderColor);
            }
        }

        if (rounded) {
            RenderUtils.drawRectWithCutCorners(context, x + 1, y + 1, w - 2, h - 2, 1, bgColor);
        } else {
            context.fill(x + 1, y + 1, x + w - 1, y + h - 1, bgColor);
        }

        // The fill area is the bar's width minus the 1-pixel border on each side.
        int innerW = w - 2;
        int overflowColor = getOverflowColor();

        if (displayFill > 1.0f && overflowColor != -1) {
            if (rounded) {
                RenderUtils.drawRectWithCutCorners(context, x + 1, y + 1, innerW, h - 2, 1, overflowColor);
            } else {
                context.fill(x + 1, y + 1, x + 1 + innerW, y + h - 1, overflowColor);
            }
            // The overflow color covers the whole inner area, and the normal fill shrinks to
            // 1/displayFill of it. For example, with innerW 98 and a fill of 1.5, normalW is (int)
            // 65.33, which is 65.
            int normalW = (int)(innerW * (1.0f / displayFill));
            if (normalW > 0) {
                drawFill(context, x + 1, y + 1, normalW, innerW, h - 2, getFillColor(), rounded);
            }
        } else {
            // Without an overflow color, fills above 1 are clamped to the full width. A fill of
            // 0.5 with innerW 98 gives 49 pixels.
            int fillW = (int)(innerW * Math.clamp(displayFill, 0f, 1f));
            if (fillW > 0) {
                drawFill(context, x + 1, y + 1, fillW, innerW, h - 2, getFillColor(), rounded);
            }
        }

        String text = getDisplayText();
        if (text != null && !text.isEmpty()) {
            int textW = client.font.width(text);
            int textX = x + (w - textW) / 2;
            // Centers text of height 7 in the 12-pixel bar, so textY is y + 2 because of integer
            // division.
            int textY = y + (h - TEXT_HEIGHT) / 2;
            context.text(client.font, text, textX, textY, getTextColor(), true);
        }
    }

    /**
     * When rounded, a full-width fill cuts all four corners, and a partial fill cuts only its left
     * corners so that the leading edge stays square.
     */
    private static void drawFill(GuiGraphicsExtractor context, int x, int y, int fillW, int innerW, int innerH, int color, boolean rounded) {
        if (!rounded) {
            context.fill(x, y, x + fillW, y + innerH, color);
        } else if (fillW >= innerW) {
            RenderUtils.drawRectWithCutCorners(context, x, y, fillW, innerH, 1, color);
        } else {
            RenderUtils.drawRectWithCutLeftCorners(context, x, y, fillW, innerH, 1, color);
        }
    }

    protected static void checkPreset() {
        BaxConfig.StatusBars sb = BaxClient.config.statusBars;
        // This saves the config only once for each preset change, because lastAppliedPreset then
        // matches colorPreset.
        if (sb.colorPreset != sb.lastAppliedPreset) {
            applyPreset(sb);
            sb.lastAppliedPreset = sb.colorPreset;
            BaxClient.config.save();
        }
    }

    /**
     * Applying a preset overwrites the configured background and border colors. Any other preset
     * value falls to the empty default branch and leaves them unchanged.
     */
    private static void applyPreset(BaxConfig.StatusBars sb) {
        switch (sb.colorPreset) {
            case CATPPUCCIN -> {
                sb.backgroundColor = 0xF21E1E2E;
                sb.borderColor = 0xFF89B4FA;
            }
            case DARK_MODE -> {
                sb.backgroundColor = 0xFF1C1C1C;
                sb.borderColor = 0xFF434343;
            }
            case GRUVBOX -> {
                sb.backgroundColor = 0xE5282828;
                sb.borderColor = 0xFFFE8019;
            }
            case MONOKAI -> {
                sb.backgroundColor = 0xEA272822;
                sb.borderColor = 0xFFF92672;
            }
            case DRACULA -> {
                sb.backgroundColor = 0xF2282A36;
                sb.borderColor = 0xFFBD93F9;
            }
            default -> {
            }
        }
    }

    protected static String formatNumber(int value) {
        // Grouping separators follow the JVM's default locale, since getIntegerInstance is called
        // without a locale.
        return NUMBER_FORMAT.format(value);
    }
}
