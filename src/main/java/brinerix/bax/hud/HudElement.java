package brinerix.bax.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import brinerix.bax.BaxClient;
import brinerix.bax.config.BaxConfig;

/**
 * Base for draggable, scalable HUD boxes; every instance adds itself to HudElementRegistry on
 * construction, so creating one makes it render and show in the editor.
 */
public abstract class HudElement {

    // ── Colors ─────────────────────────────────────────────────────────────────
    protected static final Minecraft client = Minecraft.getInstance();
    /**
     * Alpha 0x80 gives the background about half opacity.
     */
    private static final int BG_COLOR = 0x80000000;

    // ── Status Colors ──────────────────────────────────────────────────────────
    protected static final int STATUS_RED    = 0xFFFF4E4E;
    protected static final int STATUS_ORANGE = 0xFFFF9000;
    protected static final int STATUS_GREEN  = 0xFF32CD32;
    private static final int TEXT_Y_OFFSET  = 1;
    private static final int DEFAULT_PAD_X = 5;
    private static final int DEFAULT_PAD_Y = 4;
    private final String id;
    private final String name;
    /**
     * Position and anchor are held by reference and written through by the setters, so HUD editor
     * moves change the config state that saveConfig persists.
     */
    private final BaxConfig.Position position;
    private final BaxConfig.Anchor anchor;
    protected final int padX;
    protected final int padY;

    // ── Constructor ────────────────────────────────────────────────────────────

    protected HudElement(String id, String name, BaxConfig.Position position,
                         BaxConfig.Anchor anchor, int padX, int padY) {
        this.id       = id;
        this.name     = name;
        this.position = position;
        this.anchor   = anchor;
        this.padX     = padX;
        this.padY     = padY;
        // Registering from the constructor publishes this before subclass fields are set; a
        // subclass constructor must not depend on being rendered before it finishes.
        HudElementRegistry.register(this);
    }

    protected HudElement(String id, String name,
                         BaxConfig.Position position, BaxConfig.Anchor anchor) {
        this(id, name, position, anchor, DEFAULT_PAD_X, DEFAULT_PAD_Y);
    }

    // Convenience: reads position from config by id
    protected HudElement(String id, String name, int padX, int padY) {
        // Looks up the config state by id twice; both lookups must return the same state for
        // position and anchor to stay paired.
        this(id, name,
                BaxClient.config.getHudState(id).position,
                BaxClient.config.getHudState(id).anchor,
                padX, padY);
    }

    // Convenience: reads position from config with default 5/4 padding
    protected HudElement(String id, String name) {
        this(id, name,
                BaxClient.config.getHudState(id).position,
                BaxClient.config.getHudState(id).anchor);
    }

    // ── Identity ───────────────────────────────────────────────────────────────

    public String getId()   { return id; }
    public String getName() { return name; }

    /** Whether this element should be shown at all. */
    public abstract boolean isEnabled();

    // ── Position ───────────────────────────────────────────────────────────────

    public int  getX()                          { return position.x; }
    public int  getY()                          { return position.y; }
    public void setX(int x)                     { position.x = x; }
    public void setY(int y)                     { position.y = y; }

    public BaxConfig.HorizontalAnchor getHorizontalAnchor()                    { return anchor.horizontal; }
    public BaxConfig.VerticalAnchor   getVerticalAnchor()                      { return anchor.vertical; }
    public void setHorizontalAnchor(BaxConfig.HorizontalAnchor h)              { anchor.horizontal = h; }
    public void setVerticalAnchor(BaxConfig.VerticalAnchor v)                  { anchor.vertical   = v; }

    // ── Resize capability ────────────────────────────────────────────────────

    /** Whether this element supports scale (resize) in the HUD editor. Default true. */
    public boolean isResizable() { return true; }

    /** Whether this element supports width resize. Default false. */
    public boolean isWidthResizable() { return false; }

    /** Sets the custom width for width-resizable elements. Override for those elements. */
    public void setWidth(int width) {}

    public float getScale() { return position.scale; }
    public void setScale(float scale) { position.scale = scale; }

    // ── Auto-rendering ─────────────────────────────────────────────────────

    /**
     * Whether this element renders itself automatically via {@link HudRenderer}.
     * Elements that need manual control over their rendering keep the default.
     *
     * @return true for auto-rendered elements, false (default) for manual-render elements
     */
    public boolean isAutoRendered() { return false; }

    // ── Render Guard ────────────────────────────────────────────────────────

    protected boolean shouldRender() {
        // The world and player checks keep subclasses from drawing data that only exists in game;
        // while the editor is open the element is drawn by the editor instead.
        return isEnabled() && !HudEditorScreen.isOpen
                && client.level != null && client.player != null;
    }

    // ── Content size ──────────────────────────────────────────────────────────

    /** The width of the inner content, without padding. */
    public abstract int getContentWidth();

    /** The height of the inner content, without padding. */
    public abstract int getContentHeight();

    // ── Rendering ──────────────────────────────────────────────────────────────

    /** Draw only the inner content (no background, no padding). */
    public abstract void renderContent(GuiGraphicsExtractor context, int x, int y);

    // ── Preview size (content + background padding) ──────────────────────────────

    /** Total pixel space needed for preview/bounds — includes background padding. */
    public final int getPreviewWidth()  { return getContentWidth()  + padX * 2; }
    /**
     * Padding is added on both sides, so with the default 5/4 padding a 100x9 content area becomes
     * a 110x17 box.
     */
    public final int getPreviewHeight() { return getContentHeight() + padY * 2; }

    /** Effective scaled preview width (accounting for user scale). */
    public int getScaledPreviewWidth()  { return Math.round(getPreviewWidth()  * getScale()); }
    /**
     * Rounds rather than truncates, so with scale 1.5 a 110 px box is 165 px wide and a 17 px box
     * becomes 26 (25.5 rounded).
     */
    public int getScaledPreviewHeight() { return Math.round(getPreviewHeight() * getScale()); }

    /**
     * Renders a full preview/HUD box: background rectangle + padded content.
     * Override {@link #renderContent} to customise the content.
     * Note: this is unscaled — scale is applied in {@link #renderAt}.
     */
    public final void renderPreview(GuiGraphicsExtractor context, int x, int y) {
        // Background goes first so the content is drawn on top of it.
        renderBg(context, x, y, getPreviewWidth(), getPreviewHeight());
        renderContent(context, x + padX, y + padY);
    }

    /**
     * Renders this element at the given screen position with the current
     * user scale applied, then draws the overlay.
     * Called by {@link #renderHud}.
     */
    public void renderAt(GuiGraphicsExtractor context, int screenX, int screenY) {
        // The exact 1.0 check skips the matrix push and draws in screen coordinates directly; both
        // branches must put the top-left corner at screenX/screenY.
        float scale = getScale();
        if (scale != 1.0f) {
            context.pose().pushMatrix();
            // Translate before scale so the box grows from its anchored top-left corner, not from
            // the screen origin; drawing then happens at 0,0 in local space.
            context.pose().translate(screenX, screenY);
            context.pose().scale(scale, scale);
            renderPreview(context, 0, 0);
            context.pose().popMatrix();
        } else {
            renderPreview(context, screenX, screenY);
        }
        // The overlay runs outside the scaled matrix, in screen pixels, and gets the scale so it
        // can size itself.
        renderOverlay(context, screenX, screenY, scale);
    }

    /**
     * Called by {@link #renderAt} after the main preview to draw
     * scale-aware overlay elements.
     * Default is no-op.
     *
     * @param context  the draw context
     * @param screenX  the screen X the element was drawn at
     * @param screenY  the screen Y the element was drawn at
     * @param scale    the current user scale
     */
    protected void renderOverlay(GuiGraphicsExtractor context, int screenX, int screenY, float scale) {}

    /**
     * Renders the HUD element at its anchored screen position.
     * Draws background, then content — uses scale accordingly.
     * Called by {@link HudRenderer} for auto-rendered elements.
     */
    public void renderHud(GuiGraphicsExtractor context, int screenWidth, int screenHeight) {
        // Only isEnabled is checked here, not shouldRender; HudRenderer supplies the hidden-HUD
        // and editor-open checks.
        if (!isEnabled()) return;
        // Uses the scaled size, so right or bottom anchors keep the scaled box's far edge at the
        // configured distance from the screen edge.
        int x = calcScreenX(screenWidth, getScaledPreviewWidth());
        int y = calcScreenY(screenHeight, getScaledPreviewHeight());
        renderAt(context, x, y);
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    /**
     * Render content at a pre-calculated screen position with background.
     * Includes scale support.
     */
    protected void renderAtPosition(GuiGraphicsExtractor context, int screenW, int screenH,
                                     int contentW, int contentH, ContentRenderer renderer) {
        // Same layout as renderAt, but for callers whose content size is computed per frame
        // instead of through getContentWidth/Height.
        int pw = contentW + padX * 2;
        int ph = contentH + padY * 2;
        int scaledW = Math.round(pw * getScale());
        int scaledH = Math.round(ph * getScale());
        int x = calcScreenX(screenW, scaledW);
        int y = calcScreenY(screenH, scaledH);

        float scale = getScale();
        if (scale != 1.0f) {
            context.pose().pushMatrix();
            context.pose().translate(x, y);
            context.pose().scale(scale, scale);
            renderBg(context, 0, 0, pw, ph);
            // Inside the scaled matrix the content origin is just the padding, since the translate
            // already placed the box.
            renderer.render(context, padX, padY);
            context.pose().popMatrix();
        } else {
            renderBg(context, x, y, pw, ph);
            renderer.render(context, x + padX, y + padY);
        }
    }

    /**
     * Returns the Y position that vertically centers an item of the given height
     * within this element's content area (relative to {@code y}).
     */
    protected int centerY(int y, int itemHeight) {
        // Relative to the content top, not the padded box; rounding puts odd leftovers below, e.g.
        // content 10 and item 7 gives y + 2.
        return y + Math.round((getContentHeight() - itemHeight) / 2f);
    }

    /**
     * Draws text with a shadow and a 1px vertical offset.
     */
    protected void drawText(GuiGraphicsExtractor context, String text, int x, int y, int color) {
        context.text(client.font, text, x, y + TEXT_Y_OFFSET, color, true);
    }

    /** Draws the standard translucent background rectangle — only when the player enabled it in config. */
    protected static void renderBg(GuiGraphicsExtractor context, int x, int y, int w, int h) {
        // Read on every draw, so toggling the config option takes effect without rebuilding
        // elements.
        if (BaxClient.config.general.hudBackground) {
            context.fill(x, y, x + w, y + h, BG_COLOR);
        }
    }

    /**
     * x is the gap from the anchored edge: with a RIGHT anchor, screen 400, width 110 and x 10,
     * the box starts at 280.
     */
    public int calcScreenX(int screenWidth, int elementWidth) {
        return switch (getHorizontalAnchor()) {
            case LEFT  -> getX();
            case RIGHT -> screenWidth - elementWidth - getX();
        };
    }

    /**
     * y is the gap from the anchored edge, mirroring calcScreenX for TOP and BOTTOM.
     */
    public int calcScreenY(int screenHeight, int elementHeight) {
        return switch (getVerticalAnchor()) {
            case TOP    -> getY();
            case BOTTOM -> screenHeight - elementHeight - getY();
        };
    }

    /**
     * Cycles to the next anchor state in the 4-corner rotation:
     * TOP_LEFT → TOP_RIGHT → BOTTOM_RIGHT → BOTTOM_LEFT → TOP_LEFT
     */
    public void cycleAnchor() {
        // Each call changes exactly one axis, so four calls return to the starting corner.
        BaxConfig.VerticalAnchor v = getVerticalAnchor();
        BaxConfig.HorizontalAnchor h = getHorizontalAnchor();
        if (v == BaxConfig.VerticalAnchor.TOP) {
            if (h == BaxConfig.HorizontalAnchor.LEFT) {
                setHorizontalAnchor(BaxConfig.HorizontalAnchor.RIGHT);   // TOP_LEFT → TOP_RIGHT
            } else {
                setVerticalAnchor(BaxConfig.VerticalAnchor.BOTTOM);      // TOP_RIGHT → BOTTOM_RIGHT
            }
        } else {
            if (h == BaxConfig.HorizontalAnchor.RIGHT) {
                setHorizontalAnchor(BaxConfig.HorizontalAnchor.LEFT);    // BOTTOM_RIGHT → BOTTOM_LEFT
            } else {
                setVerticalAnchor(BaxConfig.VerticalAnchor.TOP);         // BOTTOM_LEFT → TOP_LEFT
            }
        }
    }

    /** Returns a color from red → orange → green based on the given fraction. */
    protected static int getStatusColor(float fraction) {
        // Below 0.33 is red, from 0.33 to below 0.66 orange, anything else green, including values
        // above 1; NaN fails both checks and is green.
        if (fraction < 0.33f)  return STATUS_RED;
        if (fraction < 0.66f)  return STATUS_ORANGE;
        return STATUS_GREEN;
    }

    /** Resets this element to its default screen position. */
    public void resetPosition() {
        // Only the offsets are reset; anchor and scale stay, so with a right or bottom anchor the
        // box lands 10 px from that corner.
        setX(10);
        setY(10);
    }

    /** Saves the config. */
    protected void saveConfig() {
        BaxClient.config.save();
    }

    /**
     * Draws content at an already padded origin; renderAtPosition passes local or screen
     * coordinates depending on scale.
     */
    @FunctionalInterface
    protected interface ContentRenderer {
        void render(GuiGraphicsExtractor context, int x, int y);
    }
}
