/*
 * Lets the player place, scale and resize the HUD elements from HudElementRegistry while seeing
 * them live. Each frame rebuilds visibleElements, draws every element over a dimmed grid, adds
 * hover and selection outlines and puts an info panel in the bottom-right corner. A left click on
 * the selected element's right edge starts a width resize; a click elsewhere on an element selects
 * it and starts a drag. During a drag only the local dragAbsolute coordinates change. On release,
 * applyAutoAnchor turns them into an anchor corner plus offsets. Scrolling, arrow nudges, R resets
 * and closing each write the config through BaxClient.config.save().
 */
package brinerix.bax.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

import brinerix.bax.BaxClient;
import brinerix.bax.config.BaxConfig;
import brinerix.bax.utils.McClient;
import brinerix.bax.utils.render.RenderUtils;

public class HudEditorScreen extends Screen {

    /**
     * Static flag that is set to true in the constructor and cleared in onClose, so it reads true
     * while an editor instance is between those two points.
     */
    public static boolean isOpen = false;

    /**
     * Screen that onClose shows again when the editor is dismissed.
     */
    private final Screen parent;
    /**
     * Null means nothing is selected; drawPanel then shows the element count and the click hint
     * instead of property rows.
     */
    private HudElement selected = null;
    /**
     * mouseClicked returns right after starting a resize, so a single click never sets both
     * dragging and resizing.
     */
    private boolean dragging = false;
    private boolean resizing = false;
    /**
     * Snapshot taken when a resize starts; mouseDragged recomputes the width from these start
     * values on every event instead of adding deltas, so rounding error does not pile up.
     */
    private int resizeStartX = 0;
    private int resizeStartWidth = 0;
    private int resizeStartPosX = 0;

    /**
     * Top-left screen position of the element being dragged; the element's own X/Y stay untouched
     * until mouseReleased commits this point.
     */
    private int dragAbsoluteX = 0;
    private int dragAbsoluteY = 0;
    /**
     * Where inside the element the cursor grabbed it, so the element keeps that grip instead of
     * snapping its corner to the cursor.
     */
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;

    // ---- Colors: single accent ----
    private static final int ACCENT         = 0xFFF0C36D;
    /**
     * Hover colors reuse the accent hues at a low alpha, so the outline reads as a faint tint.
     */
    private static final int ACCENT_HOVER   = 0x60F0C36D;
    private static final int ACCENT_FILL    = 0x15F0C36D;
    private static final int DISABLED_COLOR = 0xFFFF6B6B;
    private static final int DISABLED_HOVER = 0x60FF6B6B;
    private static final int DIM_OVERLAY    = 0x50000000;

    /**
     * Grows every hit box by 4 px on each side; the hover test, elementAt and the vertical range
     * of the resize edge all use it.
     */
    private static final int HIT_PADDING    =  4;
    /**
     * Scale changes in steps of 0.1 and is clamped to 0.5–3.0; the panel's scale bar maps this
     * same range onto its width.
     */
    private static final float SCALE_STEP   = 0.1f;
    private static final float SCALE_MIN    = 0.5f;
    private static final float SCALE_MAX    = 3.0f;
    /**
     * How far an element may be pushed past any screen edge: drag and nudge positions are clamped
     * to [-20, size - element + 20], and offsets to at least -20.
     */
    private static final int OVERFLOW       = 20;
    /**
     * Half-width of the grab band around the right edge, so a resize catches clicks from
     * rightEdge-5 to rightEdge+5.
     */
    private static final int RESIZE_EDGE    = 5;
    private static final int RESIZE_HANDLE_COLOR = 0xCCF0C36D;

    // ---- Panel palette ----
    private static final int PANEL_BG    = 0xF01A1A1E;
    private static final int PANEL_BORDER = 0xFF2A2A2E;
    private static final int PANEL_TEXT  = 0xFFD4D4D4;
    private static final int PANEL_MUTED = 0xFF6B6B6B;
    private static final int PANEL_MARGIN = 8;
    private static final int PANEL_PAD    = 10;
    private static final int PANEL_LINE_H = 12;

    // ---- Key hints ----
    private static final int KEY_BG     = 0xFF2E2E32;
    private static final int KEY_BORDER = 0xFF4A4A4E;

    // ---- Grid ----
    private static final int GRID_LINE     = 0x18FFFFFF;
    private static final int GRID_LINE_SUB = 0x0CFFFFFF;

    // ---- Drag shadow & coordinate tooltip ----
    private static final int DRAG_SHADOW = 0x40000000;
    private static final int DRAG_COORD_BG = 0xE01A1A1E;

    /**
     * Filled from the registry on each render pass; elementAt and the panel's element count read
     * the list left by the latest frame.
     */
    private final List<HudElement> visibleElements = new ArrayList<>();

    public HudEditorScreen(Screen parent) {
        super(Component.literal("HUD Editor"));
        this.parent = parent;
        isOpen = true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Integer.MIN_VALUE is ARGB 0x80000000, a half-transparent black that covers the whole
        // screen as the backdrop.
        g.fill(0, 0, this.width, this.height, Integer.MIN_VALUE);
        drawGridLines(g);

        // Cleared first so elements are never doubled across frames.
        visibleElements.clear();
        for (HudElement e : HudElementRegistry.getElements()) visibleElements.add(e);

        for (HudElement el : visibleElements) {
            int sw = el.getScaledPreviewWidth();
            int sh = el.getScaledPreviewHeight();

            // The dragged element is drawn at the live drag point rather than at the position
            // computed from its anchor, because its config is only updated when the mouse is
            // released.
            boolean isDragged = dragging && el == selected;
            int x = isDragged ? dragAbsoluteX : el.calcScreenX(this.width, sw);
            int y = isDragged ? dragAbsoluteY : el.calcScreenY(this.height, sh);
            boolean enabled = el.isEnabled();

            // Drag shadow
            if (isDragged) {
                g.fill(x + 2, y + 2, x + sw + 2, y + sh + 2, DRAG_SHADOW);
            }

            // The preview is drawn before the dim overlay and the borders, so those land on top of
            // it.
            el.renderAt(g, x, y);

            // Dim unselected
            if (selected != null && el != selected) {
                // While something is selected, every other element gets a dark overlay so the
                // selection stands out.
                g.fill(x, y, x + sw, y + sh, DIM_OVERLAY);
            }

            boolean isSelected = el == selected;
            // Hover is turned off during a drag so that no other element lights up as the cursor
            // passes over it.
            boolean isHovered = !dragging && mouseX >= x - HIT_PADDING && mouseX <= x + sw + HIT_PADDING
                    && mouseY >= y - HIT_PADDING && mouseY <= y + sh + HIT_PADDING;

            if (isSelected) {
                // A disabled selected element gets the red color for its border and badge instead
                // of the accent.
                int accent = enabled ? ACCENT : DISABLED_COLOR;
                RenderUtils.drawBorder(g, x, y, sw, sh, accent);

                // Resize handle
                if (el.isWidthResizable()) {
                    // The handle is a 2 px bar just outside the right border, sh-4 tall but at
                    // least 6, centred vertically; with sh=20 it is 16 tall and starts at y+2.
                    int handleX = x + sw + 1;
                    int handleH = Math.max(6, sh - 4);
                    int handleY = y + (sh - handleH) / 2;
                    g.fill(handleX, handleY, handleX + 2, handleY + handleH, RESIZE_HANDLE_COLOR);
                }

                // Name pill badge — floating at top center
                String badge = enabled ? el.getName() : el.getName() + " · OFF";
                // The badge is centred over the element and sits 3 px above it; with sw=60 and
                // bw=40, bx = x+10, and a badge wider than its element starts left of x.
                int bw = font.width(badge) + 8;
                int bh = this.font.lineHeight + 4;
                int bx = x + (sw - bw) / 2;
                int by = y - bh - 3;
                RenderUtils.fillRoundedRect(g, bx, by, bw, bh, 0.4f, accent);
                g.text(font, badge, bx + 4, by + 2, 0xFF1A1A1E, false);
            } else if (isHovered) {
                int hoverColor = enabled ? ACCENT_HOVER : DISABLED_HOVER;
                g.fill(x, y, x + sw, y + sh, ACCENT_FILL);
                RenderUtils.drawBorder(g, x, y, sw, sh, hoverColor);
            }
        }

        // Anchor indicator for selected
        if (selected != null) {
            // Drawn after the loop so the cross is not hidden under any element.
            drawAnchorIndicator(g, selected);
        }

        // Drag coordinates
        if (dragging && selected != null) {
            drawDragCoords(g, dragAbsoluteX, dragAbsoluteY);
        }

        // Width tooltip
        if (resizing && selected != null) {
            // The width tooltip uses the stored position, since resizing does not move the drag
            // coordinates; it sits 4 px right of the element and is centred on its height.
            int sw = selected.getScaledPreviewWidth();
            int sh = selected.getScaledPreviewHeight();
            int ex = selected.calcScreenX(this.width, sw);
            int ey = selected.calcScreenY(this.height, sh);
            String tip = selected.getContentWidth() + "px";
            int tw = font.width(tip);
            int px = ex + sw + 4;
            int py = ey + (sh - this.font.lineHeight) / 2;
            RenderUtils.fillRoundedRect(g, px - 4, py - 2, tw + 8, this.font.lineHeight + 4, 0.4f, DRAG_COORD_BG);
            g.text(font, tip, px, py, ACCENT, false);
        }

        // The panel is drawn after all the elements so it stays on top, and super then draws any
        // child widgets over everything.
        drawPanel(g);
        super.extractRenderState(g, mouseX, mouseY, delta);
    }

    // ---- Grid lines (center, quartiles) ----

    private void drawGridLines(GuiGraphicsExtractor g) {
        // Integer division picks the lines; a width of 427 puts them at 213, 106 and 1281/4 = 320.
        int cx = this.width / 2;
        int cy = this.height / 2;
        g.fill(cx, 0, cx + 1, this.height, GRID_LINE);
        g.fill(0, cy, this.width, cy + 1, GRID_LINE);
        g.fill(this.width / 4, 0, this.width / 4 + 1, this.height, GRID_LINE_SUB);
        g.fill(this.width * 3 / 4, 0, this.width * 3 / 4 + 1, this.height, GRID_LINE_SUB);
        g.fill(0, this.height / 4, this.width, this.height / 4 + 1, GRID_LINE_SUB);
        g.fill(0, this.height * 3 / 4, this.width, this.height * 3 / 4 + 1, GRID_LINE_SUB);
    }

    // ---- Drag coordinate tooltip ----

    private void drawDragCoords(GuiGraphicsExtractor g, int x, int y) {
        // The coordinates shown are the top-left screen position during the drag, not the anchor
        // offsets that release will store.
        String coords = "X:" + x + "  Y:" + y;
        int tw = font.width(coords);
        int elemH = selected != null ? selected.getScaledPreviewHeight() : 0;
        int px = x + 4;
        int py = y + elemH + 4;
        // The tooltip goes below the element unless it would run past height-2; then it flips
        // above. Example: height 240, lineHeight 9, y=220, elemH=20 gives py=244, and since 257 >
        // 238, py becomes 205.
        if (py + this.font.lineHeight + 4 > this.height - 2) py = y - this.font.lineHeight - 6;
        RenderUtils.fillRoundedRect(g, px - 4, py - 2, tw + 8, this.font.lineHeight + 4, 0.4f, DRAG_COORD_BG);
        g.text(font, coords, px, py, ACCENT, false);
    }

    // ---- Floating bottom-right panel ----

    private void drawPanel(GuiGraphicsExtractor g) {
        int lineH = PANEL_LINE_H;
        int pad = PANEL_PAD;

        // The panel height is worked out before drawing from a count of rows that also covers the
        // small 2–4 px gaps. If drawPanel gains rows, this count has to grow with it, or the text
        // spills out of the box.
        int contentLines;
        if (selected != null) {
            contentLines = 11;
            if (selected.isResizable()) contentLines++;
            if (selected.isWidthResizable()) contentLines += 2;
        } else {
            contentLines = 4;
        }
        // Example: an element that is both scale- and width-resizable has 11+1+2=14 lines and
        // extraH=18+5=23. That gives 14*12+23=191 inner pixels and a panel 211 px tall.
        int anchorGridSize = selected != null ? 18 : 0;
        int scaleBarH = (selected != null && selected.isResizable()) ? 5 : 0;
        int extraH = anchorGridSize + scaleBarH;
        int panelInnerH = contentLines * lineH + extraH;
        int panelH = panelInnerH + pad * 2;

        // The width is the widest of the title and the rows that vary, at least 100 px, plus
        // padding; the anchor row keeps a fixed 20 px for its value.
        String title = "HUD EDITOR";
        int maxTextW = font.width(title);
        if (selected != null) {
            maxTextW = Math.max(maxTextW, font.width(selected.getName()) + 10);
            maxTextW = Math.max(maxTextW, font.width("Position") + 6 + font.width(selected.getX() + ", " + selected.getY()));
            maxTextW = Math.max(maxTextW, font.width("Anchor") + 6 + 20);
            maxTextW = Math.max(maxTextW, font.width("Scale") + 6 + font.width(String.format("%.0f%%", selected.getScale() * 100)));
        } else {
            maxTextW = Math.max(maxTextW, font.width(visibleElements.size() + " elements"));
        }
        maxTextW = Math.max(maxTextW, 100);
        int panelW = maxTextW + pad * 2 + 12;

        // The panel keeps an 8 px margin from the bottom-right corner, so it grows up and to the
        // left as its content grows.
        int panelX = this.width - panelW - PANEL_MARGIN;
        int panelY = this.height - panelH - PANEL_MARGIN;

        RenderUtils.fillRoundedRect(g, panelX, panelY, panelW, panelH, 0.15f, PANEL_BG);
        RenderUtils.drawRoundedRectWithOutline(g, panelX, panelY, panelW, panelH, 0.15f, 1, PANEL_BORDER);

        int tx = panelX + pad;
        int ty = panelY + pad;
        int innerW = panelW - pad * 2;

        // Title — accent color
        g.text(font, title, tx, ty, ACCENT, false);
        ty += lineH;

        // The separator sits 2 px above the next row, and ty moves on 2 px more so the text clears
        // it.
        int sepY = ty - 2;
        g.fill(tx, sepY, tx + innerW, sepY + 1, PANEL_BORDER);
        ty += 2;

        if (selected != null) {
            g.text(font, "▸ " + selected.getName(), tx, ty, PANEL_TEXT, false);
            ty += lineH + 2;

            drawPropRow(g, tx, ty, innerW, "Position", selected.getX() + ", " + selected.getY());
            ty += lineH;

            // Shown as VERTICAL-HORIZONTAL from the enum constant names.
            String anchorStr = selected.getVerticalAnchor().name() + "-" + selected.getHorizontalAnchor().name();
            drawPropRow(g, tx, ty, innerW, "Anchor", anchorStr);
            ty += lineH;

            if (selected.isResizable()) {
                drawPropRow(g, tx, ty, innerW, "Scale", String.format("%.0f%%", selected.getScale() * 100));
                ty += lineH;
                // The fraction of the bar to fill comes from where the scale sits in 0.5–3.0:
                // scale 1.0 gives 0.5/2.5 = 0.2, so a 120 px bar fills 24 px. It is clamped to
                // 0–1.
                float pct = (selected.getScale() - SCALE_MIN) / (SCALE_MAX - SCALE_MIN);
                int barW = innerW;
                int barFill = Math.round(barW * Math.max(0, Math.min(1f, pct)));
                g.fill(tx, ty, tx + barW, ty + 3, KEY_BG);
                g.fill(tx, ty, tx + barFill, ty + 3, ACCENT);
                // The step past the bar uses scaleBarH (5) rather than the 3 px drawn, plus a 2 px
                // gap.
                ty += scaleBarH + 2;
            }

            if (selected.isWidthResizable()) {
                drawPropRow(g, tx, ty, innerW, "Width", selected.getContentWidth() + "px");
                ty += lineH;
            }

            ty += 2;
            // The 2×2 anchor grid is right-aligned, 2 px in from the panel's inner edge.
            drawAnchorGrid(g, tx + innerW - anchorGridSize - 2, ty, anchorGridSize, selected);
            ty += anchorGridSize + 4;

            int sepY2 = ty - 2;
            g.fill(tx, sepY2, tx + innerW, sepY2 + 1, PANEL_BORDER);
            ty += 2;
            drawKeyHint(g, tx, ty, innerW, "Drag", "move");
            ty += lineH;
            drawKeyHint(g, tx, ty, innerW, "←↑→↓", "nudge");
            ty += lineH;
            if (selected.isResizable()) {
                drawKeyHint(g, tx, ty, innerW, "Scroll", "scale");
                ty += lineH;
            }
            if (selected.isWidthResizable()) {
                drawKeyHint(g, tx, ty, innerW, "Edge", "drag width");
                ty += lineH;
            }
            drawKeyHint(g, tx, ty, innerW, "R", "reset");
            ty += lineH;
            drawKeyHint(g, tx, ty, innerW, "Esc", "close");
        } else {
            // With nothing selected the panel shows only the element count and the select/close
            // hints.
            ty += 2;
            g.text(font, visibleElements.size() + " elements", tx, ty, PANEL_MUTED, false);
            ty += lineH + 4;
            drawKeyHint(g, tx, ty, innerW, "Click", "select");
            ty += lineH;
            drawKeyHint(g, tx, ty, innerW, "Esc", "close");
        }
    }

    /**
     * Puts the label at the left edge and right-aligns the value to x+w, so values of different
     * widths line up on the right.
     */
    private void drawPropRow(GuiGraphicsExtractor g, int x, int y, int w, String label, String value) {
        g.text(font, label, x, y, PANEL_MUTED, false);
        int valW = font.width(value);
        g.text(font, value, x + w - valW, y, PANEL_TEXT, false);
    }

    /**
     * Draws the key name in a bordered box 6 px wider than its text, with the action text 4 px to
     * the right of the box.
     */
    private void drawKeyHint(GuiGraphicsExtractor g, int x, int y, int w, String key, String action) {
        int keyW = font.width(key) + 6;
        int keyH = this.font.lineHeight + 2;
        int keyY = y - 1;
        g.fill(x, keyY, x + keyW, keyY + keyH, KEY_BG);
        RenderUtils.drawBorder(g, x, keyY, keyW, keyH, KEY_BORDER);
        g.text(font, key, x + 3, y + 1, PANEL_TEXT, false);
        g.text(font, action, x + keyW + 4, y + 1, PANEL_MUTED, false);
    }

    /**
     * Splits size into two columns and two rows with a 2 px gap; size 18 gives half 9 and 7 px
     * square cells.
     */
    private void drawAnchorGrid(GuiGraphicsExtractor g, int x, int y, int size, HudElement el) {
        int half = size / 2;
        int gap = 2;
        int cellW = half - gap;

        boolean isLeft = el.getHorizontalAnchor() == BaxConfig.HorizontalAnchor.LEFT;
        boolean isTop = el.getVerticalAnchor() == BaxConfig.VerticalAnchor.TOP;

        int[][] cells = {{x, y}, {x + half, y}, {x, y + half}, {x + half, y + half}};
        // Each element has exactly one horizontal and one vertical anchor, so exactly one of the
        // four cells is lit.
        boolean[] active = {isTop && isLeft, isTop && !isLeft, !isTop && isLeft, !isTop && !isLeft};

        for (int i = 0; i < 4; i++) {
            int cx = cells[i][0], cy = cells[i][1];
            if (active[i]) {
                g.fill(cx, cy, cx + cellW, cy + cellW, ACCENT);
            } else {
                g.fill(cx, cy, cx + cellW, cy + cellW, KEY_BG);
                RenderUtils.drawBorder(g, cx, cy, cellW, cellW, PANEL_BORDER);
            }
        }
    }

    // ---- Anchor indicator at the selected element's anchor corner ----

    private void drawAnchorIndicator(GuiGraphicsExtractor g, HudElement element) {
        // The cross is centred on a screen corner, so only the quarter of it inside the screen
        // shows.
        int anchorX = switch (element.getHorizontalAnchor()) {
            case LEFT -> 0;
            case RIGHT -> this.width;
        };
        int anchorY = switch (element.getVerticalAnchor()) {
            case TOP -> 0;
            case BOTTOM -> this.height;
        };
        int cross = 4;
        g.fill(anchorX - 1, anchorY - cross, anchorX + 1, anchorY + cross, ACCENT);
        g.fill(anchorX - cross, anchorY - 1, anchorX + cross, anchorY + 1, ACCENT);
    }

    // ---- Click/drag helpers ----

    private HudElement elementAt(double mx, double my) {
        // Walks from the end of the list because later elements are drawn on top, so when boxes
        // overlap the topmost one wins the click.
        for (int i = visibleElements.size() - 1; i >= 0; i--) {
            HudElement el = visibleElements.get(i);
            int sw = el.getScaledPreviewWidth();
            int sh = el.getScaledPreviewHeight();
            int x = el.calcScreenX(this.width, sw);
            int y = el.calcScreenY(this.height, sh);
            if (mx >= x - HIT_PADDING && mx <= x + sw + HIT_PADDING
                    && my >= y - HIT_PADDING && my <= y + sh + HIT_PADDING) return el;
        }
        return null;
    }

    /**
     * Chooses the closer side on each axis from the element's centre and measures the offset from
     * that side to the element's near edge. With width 400, sw 60 and absX 300, the centre is 330
     * > 200, so the anchor is RIGHT and offsetX = 400-300-60 = 40. A centre exactly at the
     * midpoint goes LEFT/TOP.
     */
    private void applyAutoAnchor(HudElement el, int absX, int absY) {
        int sw = el.getScaledPreviewWidth();
        int sh = el.getScaledPreviewHeight();
        int centerX = absX + sw / 2;
        int centerY = absY + sh / 2;
        int offsetX, offsetY;
        BaxConfig.HorizontalAnchor hAnchor;
        BaxConfig.VerticalAnchor vAnchor;
        if (centerX <= this.width / 2) { hAnchor = BaxConfig.HorizontalAnchor.LEFT; offsetX = absX; }
        else { hAnchor = BaxConfig.HorizontalAnchor.RIGHT; offsetX = this.width - absX - sw; }
        if (centerY <= this.height / 2) { vAnchor = BaxConfig.VerticalAnchor.TOP; offsetY = absY; }
        else { vAnchor = BaxConfig.VerticalAnchor.BOTTOM; offsetY = this.height - absY - sh; }
        // Only the lower bound is clamped here; the callers have already limited the far side.
        offsetX = Math.max(-OVERFLOW, offsetX);
        offsetY = Math.max(-OVERFLOW, offsetY);
        el.setHorizontalAnchor(hAnchor);
        el.setVerticalAnchor(vAnchor);
        el.setX(offsetX);
        el.setY(offsetY);
    }

    // ---- Input ----

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        double mouseX = click.x();
        double mouseY = click.y();
        int btn = click.button();
        // Only the left button is handled here; other buttons go straight to super.
        if (btn == 0) {
            // The resize band is tested before elementAt because it overlaps the padded hit box;
            // otherwise an edge click would start a drag.
            if (selected != null && selected.isWidthResizable()) {
                int sw = selected.getScaledPreviewWidth();
                int sh = selected.getScaledPreviewHeight();
                int elemX = selected.calcScreenX(this.width, sw);
                int elemY = selected.calcScreenY(this.height, sh);
                int rightEdge = elemX + sw;
                if (mouseX >= rightEdge - RESIZE_EDGE && mouseX <= rightEdge + RESIZE_EDGE
                        && mouseY >= elemY - HIT_PADDING && mouseY <= elemY + sh + HIT_PADDING) {
                    resizing = true;
                    resizeStartX = (int) mouseX;
                    resizeStartWidth = selected.getContentWidth();
                    resizeStartPosX = selected.getX();
                    return true;
                }
            }
            HudElement hit = elementAt(mouseX, mouseY);
            if (hit != null) {
                // The drag point starts at the element's current position, so a click without
                // movement commits the same place on release (it may still switch the anchor).
                selected = hit;
                dragging = true;
                int sw = hit.getScaledPreviewWidth();
                int sh = hit.getScaledPreviewHeight();
                int elemX = hit.calcScreenX(this.width, sw);
                int elemY = hit.calcScreenY(this.height, sh);
                dragOffsetX = (int) mouseX - elemX;
                dragOffsetY = (int) mouseY - elemY;
                dragAbsoluteX = elemX;
                dragAbsoluteY = elemY;
                return true;
            }
            // A left click on empty space clears the selection and is then passed on to super.
            selected = null;
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        double mouseX = click.x();
        double mouseY = click.y();
        if (resizing && selected != null) {
            float scale = selected.getScale();
            // Mouse travel is divided by scale to get content-width units: moving 40 px at scale 2
            // adds 20. The width is clamped to 50–300.
            int delta = (int)((mouseX - resizeStartX) / scale);
            int newWidth = Math.max(50, Math.min(300, resizeStartWidth + delta));
            selected.setWidth(newWidth);
            // With a RIGHT anchor, X is measured from the right edge, so X drops by the scaled
            // growth to keep the left edge still; growing by 20 at scale 1.5 lowers X by 30.
            if (selected.getHorizontalAnchor() == BaxConfig.HorizontalAnchor.RIGHT) {
                int widthChange = newWidth - resizeStartWidth;
                selected.setX(resizeStartPosX - (int)(widthChange * scale));
            }
            return true;
        }
        if (dragging && selected != null) {
            int sw = selected.getScaledPreviewWidth();
            int sh = selected.getScaledPreviewHeight();
            // The cursor minus the grab offset is clamped so that at most OVERFLOW px of the
            // element leave the screen.
            dragAbsoluteX = Math.max(-OVERFLOW, Math.min((int) mouseX - dragOffsetX, this.width - sw + OVERFLOW));
            dragAbsoluteY = Math.max(-OVERFLOW, Math.min((int) mouseY - dragOffsetY, this.height - sh + OVERFLOW));
            return true;
        }
        return super.mouseDragged(click, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        int btn = click.button();
        // Ending a resize only persists the config; the width was already applied while dragging.
        if (btn == 0 && resizing && selected != null) {
            resizing = false;
            BaxClient.config.save();
            return true;
        }
        if (btn == 0 && dragging && selected != null) {
            dragging = false;
            // Only on release is the drag point turned into an anchor and offsets, so the element
            // may switch corners depending on which half of the screen its centre lands in.
            applyAutoAnchor(selected, dragAbsoluteX, dragAbsoluteY);
            BaxClient.config.save();
            return true;
        }
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (selected != null && selected.isResizable()) {
            float cur = selected.getScale();
            // Rounding to one decimal stops float drift: 1.0 + 0.5*0.1 = 1.05 rounds to 1.1.
            // Scrolling resizes the selection wherever the cursor is.
            float newScale = cur + (float) verticalAmount * SCALE_STEP;
            newScale = Math.round(newScale * 10f) / 10f;
            newScale = Math.max(SCALE_MIN, Math.min(SCALE_MAX, newScale));
            selected.setScale(newScale);
            BaxClient.config.save();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        int keyCode = keyInput.key();

        if (selected != null) {
            // A reset also sets scale back to 1.0 when the element is resizable; the content width
            // is left as it is.
            if (keyCode == GLFW.GLFW_KEY_R) {
                selected.setHorizontalAnchor(BaxConfig.HorizontalAnchor.LEFT);
                selected.setVerticalAnchor(BaxConfig.VerticalAnchor.TOP);
                selected.resetPosition();
                if (selected.isResizable()) selected.setScale(1.0f);
                BaxClient.config.save();
                return true;
            }

            // Reads the physical left Shift key straight from GLFW; holding it nudges 5 px instead
            // of 1.
            boolean shift = GLFW.glfwGetKey(Minecraft.getInstance().getWindow().handle(), GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS;
            int nudge = shift ? 5 : 1;
            int dx = 0, dy = 0;
            if (keyCode == GLFW.GLFW_KEY_LEFT) dx = -nudge;
            else if (keyCode == GLFW.GLFW_KEY_RIGHT) dx = nudge;
            else if (keyCode == GLFW.GLFW_KEY_UP) dy = -nudge;
            else if (keyCode == GLFW.GLFW_KEY_DOWN) dy = nudge;

            if (dx != 0 || dy != 0) {
                int sw = selected.getScaledPreviewWidth();
                int sh = selected.getScaledPreviewHeight();
                // A nudge goes through absolute coordinates and applyAutoAnchor, so an element
                // that crosses the screen centre changes anchor side just as a drag would.
                int absX = selected.calcScreenX(this.width, sw) + dx;
                int absY = selected.calcScreenY(this.height, sh) + dy;
                absX = Math.max(-OVERFLOW, Math.min(absX, this.width - sw + OVERFLOW));
                absY = Math.max(-OVERFLOW, Math.min(absY, this.height - sh + OVERFLOW));
                applyAutoAnchor(selected, absX, absY);
                BaxClient.config.save();
                return true;
            }
        }

        return super.keyPressed(keyInput);
    }

    @Override
    public void onClose() {
        // The flag is cleared and the config saved before the parent screen is shown; the parent
        // is shown only when minecraft is set.
        isOpen = false;
        BaxClient.config.save();
        if (this.minecraft != null) McClient.showScreen(this.parent);
    }

    /**
     * Empty body; the backdrop comes only from the translucent fill at the top of
     * extractRenderState.
     */
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {}
}
