/*
 * Lets the player reposition six vanilla HUD pieces by dragging outlined rectangles that stand in
 * for them. Each slot's position is recomputed on every use from a default derived from the
 * current screen size plus an offset object held in the config, so only the offset is stored. A
 * left press on a slot selects it and starts a drag that tracks an absolute position, and release
 * turns that position back into an offset and saves the config. Arrow keys nudge and R resets the
 * selected slot's offset directly, and the static open flag is set on construction and cleared on
 * close.
 */
package brinerix.bax.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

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

/**
 * Renders slots, an optional drag tooltip and an info panel in the bottom-right corner, and
 * handles mouse and key input for moving the selected slot.
 */
public class VanillaHudEditorScreen extends Screen {

    /**
     * Static, so it is shared by all instances and readable by other code while the screen is up:
     * the constructor sets it and onClose clears it.
     */
    public static boolean isOpen = false;

    private final Screen parent;

    // ── Selection / drag ────────────────────────────────────────────────────
    @FunctionalInterface
    private interface DefaultPos { int[] get(int sw, int sh); }
    /**
     * Non-static inner class so that screenX, screenY and applyOffset read the screen's current
     * width and height; w and h are fixed slot sizes that do not depend on the screen.
     */
    private class Slot {
        final String name;
        final int w, h;
        final DefaultPos defaultPos;
        final Supplier<BaxConfig.VanillaOffset> offset;

        Slot(String name, int w, int h, DefaultPos defaultPos, Supplier<BaxConfig.VanillaOffset> offset) {
            this.name       = name;
            this.w          = w;
            this.h          = h;
            this.defaultPos = defaultPos;
            this.offset     = offset;
        }

        /**
         * Example: on a 400x300 screen the hotbar default is (400/2-91, 300-22) = (109, 278), and
         * an offset of (5, -3) places it at (114, 275).
         */
        int screenX() { return defaultPos.get(width, height)[0] + offset.get().x; }
        int screenY() { return defaultPos.get(width, height)[1] + offset.get().y; }

        /**
         * Inverse of screenX and screenY: it stores the difference from the current default, so
         * with a default x of 109 an absolute x of 120 saves an offset x of 11.
         */
        void applyOffset(int absX, int absY) {
            int[] def = defaultPos.get(width, height);
            offset.get().x = absX - def[0];
            offset.get().y = absY - def[1];
        }

        /**
         * A zero offset puts the slot exactly on its default position for whatever screen size is
         * current.
         */
        void reset() { offset.get().x = 0; offset.get().y = 0; }
    }
    /**
     * Selection is kept across init calls by list index; dragging is true only between a left
     * press on a slot and the left release.
     */
    private Slot selected     = null;
    private boolean dragging  = false;
    private int dragAbsoluteX = 0;
    private int dragAbsoluteY = 0;
    /**
     * Cursor position minus the slot's top-left corner at press time, so the point that was
     * grabbed stays under the cursor during the drag.
     */
    private int dragOffsetX   = 0;
    private int dragOffsetY   = 0;

    // ── Colors ──────────────────────────────────────────────────────────────
    private static final int ACCENT         = 0xFFF0C36D;
    private static final int ACCENT_HOVER   = 0x60F0C36D;
    private static final int ACCENT_DIM     = 0x30F0C36D;
    private static final int FILL_NORMAL    = 0x15F0C36D;
    private static final int FILL_SELECTED  = 0x30F0C36D;
    private static final int PANEL_BG       = 0xF01A1A1E;
    private static final int PANEL_BORDER   = 0xFF2A2A2E;
    private static final int PANEL_TEXT     = 0xFFD4D4D4;
    private static final int PANEL_MUTED    = 0xFF6B6B6B;

    // ── Panel layout ────────────────────────────────────────────────────────
    private static final int PANEL_MARGIN = 8;
    private static final int PANEL_PAD    = 10;
    private static final int PANEL_LINE_H = 12;
    private static final int HIT_PADDING  = 4;  // hover margin around slot bounds
    private static final int OVERFLOW     = 20; // how far a slot may be dragged past the screen edge

    private static final int KEY_BG        = 0xFF2E2E32;
    private static final int KEY_BORDER    = 0xFF4A4A4E;
    private static final int DRAG_SHADOW   = 0x40000000;
    private static final int DRAG_COORD_BG = 0xE01A1A1E;

    /**
     * The parent screen is shown again when this screen closes.
     */
    public VanillaHudEditorScreen(Screen parent) {
        super(Component.literal("Vanilla HUD Editor"));
        this.parent = parent;
        isOpen = true;
    }

    @Override
    protected void init() {
        // init runs again on resize; clearing first stops slots from doubling, and selected is
        // pointed at the new slot in the same place of the list.
        int selectedIndex = slots.indexOf(selected);
        slots.clear();
        slots.add(new Slot("Hotbar",         182, 22, (sw, sh) -> new int[]{ sw / 2 - 91, sh - 22 },
                () -> BaxClient.config.vanillaHudLayout.hotbar));
        slots.add(new Slot("Health / Status", 182, 19, (sw, sh) -> new int[]{ sw / 2 - 91, sh - 49 },
                () -> BaxClient.config.vanillaHudLayout.health));
        slots.add(new Slot("XP Bar",          182,  9, (sw, sh) -> new int[]{ sw / 2 - 91, sh - 31 },
                () -> BaxClient.config.vanillaHudLayout.xpBar));
        slots.add(new Slot("Item Name",        130,  9, (sw, sh) -> new int[]{ sw / 2 - 65, sh - 59 },
                () -> BaxClient.config.vanillaHudLayout.itemName));
        slots.add(new Slot("Action Bar",       160,  9, (sw, sh) -> new int[]{ sw / 2 - 80, sh - 72 },
                () -> BaxClient.config.vanillaHudLayout.actionBar));
        slots.add(new Slot("Boss Bar",        182, 19, (sw, sh) -> new int[]{ sw / 2 - 91, 3 },
                () -> BaxClient.config.vanillaHudLayout.bossBar));
        // indexOf returns -1 when nothing was selected, including the first init when the list is
        // still empty, so selection is only restored when a slot had been chosen.
        if (selectedIndex >= 0) selected = slots.get(selectedIndex);
    }

    /**
     * List order matters: slots are drawn in this order, so later ones paint on top, and slotAt
     * scans from the end so the topmost slot wins where bounds overlap.
     */
    private final List<Slot> slots = new ArrayList<>();

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // Dims the whole screen; extractBackground is left empty so this fill is the only
        // backdrop.
        context.fill(0, 0, this.width, this.height, 0x80000000);

        // ── Slots ───────────────────────────────────────────────────────────
        for (Slot slot : slots) {
            // A dragged slot is drawn at the live drag position, because its stored offset does
            // not change until the mouse is released.
            boolean isDragged  = dragging && slot == selected;
            int x              = isDragged ? dragAbsoluteX : slot.screenX();
            int y              = isDragged ? dragAbsoluteY : slot.screenY();
            boolean isSelected = slot == selected;
            // Hover is suppressed during any drag so only the dragged slot stands out.
            boolean isHovered  = !dragging
                    && mouseX >= x - HIT_PADDING && mouseX <= x + slot.w + HIT_PADDING
                    && mouseY >= y - HIT_PADDING && mouseY <= y + slot.h + HIT_PADDING;

            // Drag shadow
            if (isDragged) {
                // The shadow is the same rectangle shifted 2px down and right, drawn before the
                // fill so it sits underneath.
                context.fill(x + 2, y + 2, x + slot.w + 2, y + slot.h + 2, DRAG_SHADOW);
            }

            // Fill
            context.fill(x, y, x + slot.w, y + slot.h,
                    isSelected ? FILL_SELECTED : FILL_NORMAL);

            // Two borders, one at the slot edge and one 1px outside it, give a 2px outline.
            if (isSelected) {
                // Selected: bright accent border 2px
                RenderUtils.drawBorder(context, x - 1, y - 1, slot.w + 2, slot.h + 2, ACCENT);
                RenderUtils.drawBorder(context, x, y, slot.w, slot.h, ACCENT);

                // Label pill
                String label = slot.name;
                int lw = this.font.width(label);
                int pillW = lw + 8;
                int pillH = this.font.lineHeight + 4;
                // Centers the label over the slot; integer division means an odd leftover width
                // puts the extra pixel to the right.
                int pillX = x + (slot.w - pillW) / 2;
                // Places the pill fully above the slot with a 3px gap, so it can go off the top
                // for slots near y = 0.
                int pillY = y - pillH - 3;
                RenderUtils.fillRoundedRect(context, pillX, pillY, pillW, pillH, 0.4f, ACCENT);
                context.text(this.font, label, pillX + 4, pillY + 2, 0xFF1A1A1E, false);

            } else if (isHovered) {
                // Painting FILL_NORMAL a second time over the earlier fill deepens the tint to
                // mark the hover.
                context.fill(x, y, x + slot.w, y + slot.h, FILL_NORMAL);
                RenderUtils.drawBorder(context, x, y, slot.w, slot.h, ACCENT_HOVER);
            } else {
                RenderUtils.drawBorder(context, x, y, slot.w, slot.h, ACCENT_DIM);
            }
        }

        // Live coordinate tooltip while dragging
        if (dragging && selected != null) {
            // selected is checked as well as dragging because drawDragCoords reads the selected
            // slot's default and height.
            drawDragCoords(context, dragAbsoluteX, dragAbsoluteY);
        }

        // ── Info panel ──────────────────────────────────────────────────────
        drawPanel(context);

        super.extractRenderState(context, mouseX, mouseY, delta);
    }

    // ── Drag coordinates tooltip ────────────────────────────────────────────

    private void drawDragCoords(GuiGraphicsExtractor context, int x, int y) {
        // Shows the offset that release will save, from the live position and the current default.
        int[] def = selected.defaultPos.get(width, height);
        // Shows the offset release would store: a live x of 120 with a default x of 109 reads
        // X:11.
        String coords = "X:" + (x - def[0]) + "  Y:" + (y - def[1]);
        int tw = this.font.width(coords);
        int px = x + 4;
        int py = y + selected.h + 4;
        // If the tooltip below the slot would come within 2px of the bottom edge, it is moved
        // above the slot instead.
        if (py + this.font.lineHeight + 4 > this.height - 2) {
            py = y - this.font.lineHeight - 6;
        }
        RenderUtils.fillRoundedRect(context,
                px - 4, py - 2, tw + 8, this.font.lineHeight + 4,
                0.4f, DRAG_COORD_BG);
        context.text(this.font, coords, px, py, ACCENT, false);
    }

    // ── Info panel ──────────────────────────────────────────────────────────

    private void drawPanel(GuiGraphicsExtractor context) {
        final int lineH = PANEL_LINE_H;
        final int pad   = PANEL_PAD;

        // Content height: base lines + extras
        int contentLines = selected != null ? 8 : 4;
        int panelInnerH  = contentLines * lineH;
        int panelH       = panelInnerH + pad * 2;

        // Determine panel width from text
        String title = "VANILLA HUD EDITOR";
        int maxTextW = this.font.width(title);

        if (selected != null) {
            BaxConfig.VanillaOffset o = selected.offset.get();
            maxTextW = Math.max(maxTextW, this.font.width(selected.name) + 10); // + dot indicator
            maxTextW = Math.max(maxTextW, this.font.width("Offset") + 6
                    + this.font.width(o.x + ", " + o.y));
        } else {
            maxTextW = Math.max(maxTextW, this.font.width(slots.size() + " elements"));
        }
        // Width is at least 100; panelW adds padding on both sides plus 12, so a 100px text width
        // gives a 132px panel placed 8px from the right and bottom edges.
        maxTextW = Math.max(maxTextW, 100);

        int panelW  = maxTextW + pad * 2 + 12;
        int panelX  = this.width - panelW - PANEL_MARGIN;
        int panelY  = this.height - panelH - PANEL_MARGIN;

        // Background + border
        RenderUtils.fillRoundedRect(context, panelX, panelY, panelW, panelH, 0.15f, PANEL_BG);
        RenderUtils.drawRoundedRectWithOutline(context, panelX, panelY, panelW, panelH,
                0.15f, 1, PANEL_BORDER);

        int tx = panelX + pad;
        int ty = panelY + pad;
        int innerW = panelW - pad * 2;

        // ── Title ───────────────────────────────────────────────────────────
        context.text(this.font, title, tx, ty, ACCENT, false);
        // The separator is drawn in the 2px just above the new ty, then ty moves past it.
        ty += lineH;

        // Separator
        context.fill(tx, ty - 2, tx + innerW, ty - 1, PANEL_BORDER);
        ty += 2;

        if (selected != null) {
            // ── Element name ────────────────────────────────────────────────
            String dot = "\u25B8 ";   // ▸
            context.text(this.font, dot + selected.name, tx, ty, PANEL_TEXT, false);
            ty += lineH + 2;

            // ── Properties ──────────────────────────────────────────────────
            BaxConfig.VanillaOffset o = selected.offset.get();
            // The value is right-aligned to the inner width while the label stays on the left.
            drawPropRow(context, tx, ty, innerW, "Offset", o.x + ", " + o.y);
            ty += lineH + 4;

            // Separator
            context.fill(tx, ty - 2, tx + innerW, ty - 1, PANEL_BORDER);
            ty += 2;

            // ── Key hints ───────────────────────────────────────────────────
            drawKeyHint(context, tx, ty, innerW, "Drag", "move"); ty += lineH;
            drawKeyHint(context, tx, ty, innerW, "\u2190\u2191\u2192\u2193", "nudge"); ty += lineH;
            drawKeyHint(context, tx, ty, innerW, "R", "reset"); ty += lineH;
            drawKeyHint(context, tx, ty, innerW, "Esc", "close");
        } else {
            ty += 2;
            context.text(this.font, slots.size() + " elements", tx, ty, PANEL_MUTED, false);
            ty += lineH + 4;

            drawKeyHint(context, tx, ty, innerW, "Click", "select"); ty += lineH;
            drawKeyHint(context, tx, ty, innerW, "Esc", "close");
        }
    }

    private void drawPropRow(GuiGraphicsExtractor context, int x, int y, int w,
                              String label, String value) {
        context.text(this.font, label, x, y, PANEL_MUTED, false);
        int valW = this.font.width(value);
        context.text(this.font, value, x + w - valW, y, PANEL_TEXT, false);
    }

    private void drawKeyHint(GuiGraphicsExtractor context, int x, int y, int w,
                              String key, String action) {
        // The key pill is the key text width plus 3px on each side, one pixel taller than... the
        // font line plus 2, and starts 1px above the row.
        int keyW = this.font.width(key) + 6;
        int keyH = this.font.lineHeight + 2;
        int keyY = y - 1;

        // Key pill background
        context.fill(x, keyY, x + keyW, keyY + keyH, KEY_BG);
        RenderUtils.drawBorder(context, x, keyY, keyW, keyH, KEY_BORDER);
        context.text(this.font, key, x + 3, y + 1, PANEL_TEXT, false);

        // Action label
        context.text(this.font, action, x + keyW + 4, y + 1, PANEL_MUTED, false);
    }

    // ── Hit testing ─────────────────────────────────────────────────────────

    private Slot slotAt(double mx, double my) {
        // Searches from the end of the list so the slot drawn last, on top, is the one picked; the
        // same padded bounds as the hover test are used.
        for (int i = slots.size() - 1; i >= 0; i--) {
            Slot s = slots.get(i);
            int x = s.screenX();
            int y = s.screenY();
            if (mx >= x - HIT_PADDING && mx <= x + s.w + HIT_PADDING
                    && my >= y - HIT_PADDING && my <= y + s.h + HIT_PADDING) return s;
        }
        return null;
    }

    // ── Input ────────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Only the left button selects or drags; other buttons go straight to the default
        // handling.
        if (click.button() != 0) return super.mouseClicked(click, doubled);

        Slot hit = slotAt(click.x(), click.y());
        if (hit != null) {
            selected        = hit;
            dragging        = true;
            dragAbsoluteX   = hit.screenX();
            dragAbsoluteY   = hit.screenY();
            // The grab point is stored relative to the slot's current position, so the drag starts
            // with no jump.
            dragOffsetX     = (int) click.x() - dragAbsoluteX;
            dragOffsetY     = (int) click.y() - dragAbsoluteY;
            return true;
        }

        // A left click on empty space clears the selection before passing the click on.
        selected = null;
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double deltaX, double deltaY) {
        if (dragging && selected != null) {
            // Keeps the slot's top-left within 20px beyond each screen edge: on a 400px wide
            // screen the 182px hotbar can go from x = -20 to x = 238.
            dragAbsoluteX = Math.max(-OVERFLOW,
                    Math.min((int) click.x() - dragOffsetX, this.width - selected.w + OVERFLOW));
            dragAbsoluteY = Math.max(-OVERFLOW,
                    Math.min((int) click.y() - dragOffsetY, this.height - selected.h + OVERFLOW));
            return true;
        }
        return super.mouseDragged(click, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        if (click.button() == 0 && dragging && selected != null) {
            dragging = false;
            // Only here does a drag change the stored offset, using the default for the screen
            // size at release time, and the config is saved once per drag.
            selected.applyOffset(dragAbsoluteX, dragAbsoluteY);
            BaxClient.config.save();
            return true;
        }
        return super.mouseReleased(click);
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        int key = keyInput.key();
        if (selected != null) {
            // Reset selected element to default
            if (key == GLFW.GLFW_KEY_R) {
                selected.reset();
                BaxClient.config.save();
                return true;
            }
            // Arrow key nudging (←↑→↓), Shift = 5px steps
            boolean shift = GLFW.glfwGetKey(
                    Minecraft.getInstance().getWindow().handle(),
                    GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS;
            int nudge = shift ? 5 : 1;
            int dx = 0, dy = 0;
            if      (key == GLFW.GLFW_KEY_LEFT)  dx = -nudge;
            else if (key == GLFW.GLFW_KEY_RIGHT) dx = nudge;
            else if (key == GLFW.GLFW_KEY_UP)    dy = -nudge;
            else if (key == GLFW.GLFW_KEY_DOWN)  dy = nudge;
            if (dx != 0 || dy != 0) {
                // Nudges change the stored offset right away, with no edge clamp, and save the
                // config on each press.
                var o = selected.offset.get();
                o.x += dx;
                o.y += dy;
                BaxClient.config.save();
                return true;
            }
        }
        return super.keyPressed(keyInput);
    }

    @Override
    public void onClose() {
        // Clearing the flag before showing the parent lets other code see the editor as closed
        // from that point on.
        isOpen = false;
        BaxClient.config.save();
        McClient.showScreen(parent);
    }

    /**
     * Left empty so the default background is not drawn; the dim fill in extractRenderState
     * replaces it.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // skip the default screen background
    }
}
