/*
 * Full-window ImGui page for listing, creating, renaming, enabling, deleting and island-filtering
 * automations. It changes the list returned by AutomationConfig.getConfigs in place and calls
 * AutomationConfig.save after each change, which rewrites the whole list. renderImGui draws the
 * header and a scrolling list, calling renderConfigCard for each entry. That method reads and
 * updates the per-screen rename and delete-confirm state, which is keyed by list index. Editing a
 * graph hands off to AutomationEditorScreen.
 */
package brinerix.bax.features.automation;

import imgui.ImDrawList;
import imgui.ImGui;
import imgui.ImVec2;
import imgui.flag.ImGuiCol;
import imgui.flag.ImGuiCond;
import imgui.flag.ImGuiStyleVar;
import imgui.flag.ImGuiWindowFlags;
import imgui.type.ImBoolean;
import imgui.type.ImString;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import brinerix.bax.config.BaxTheme;
import brinerix.bax.data.Island;
import brinerix.bax.features.automation.graph.NamedAutomation;
import brinerix.bax.utils.McClient;
import brinerix.schimgui.screen.ImGuiScreen;

public class AutomationManagerScreen extends ImGuiScreen {
    private final List<NamedAutomation> configs;
    /**
     * Index of the card whose name is being edited, or -1 when none is; only one card can be
     * renamed at a time.
     */
    private int renamingIndex = -1;
    /**
     * Single edit buffer for the rename field, filled with the current name whenever renaming
     * starts.
     */
    private final ImString renameBuf = new ImString(64);
    /**
     * Index of the card whose delete button is armed and shows the confirm label, or -1.
     */
    private int deleteConfirmIndex = -1;

    private static final int COL_CARD = rgba(0x28, 0x2A, 0x36, 0xFF);
    private static final int COL_CARD_HOVER = rgba(0x44, 0x47, 0x5A, 0xFF);
    private static final int COL_CARD_BORDER = rgba(0x62, 0x72, 0xA4, 0xFF);
    private static final int COL_ACCENT = rgba(0xbd, 0x93, 0xf9, 0xFF);
    private static final int COL_ACCENT_DIM = rgba(0x8b, 0x6b, 0xc7, 0xFF);
    private static final int COL_GREEN = rgba(0x50, 0xfa, 0x7b, 0xFF);
    private static final int COL_GREEN_DIM = rgba(0x28, 0x7d, 0x3e, 0xFF);
    private static final int COL_RED = rgba(0xff, 0x55, 0x55, 0xFF);
    private static final int COL_RED_DIM = rgba(0xb4, 0x3c, 0x3c, 0xFF);
    private static final int COL_DISABLED = rgba(0x62, 0x72, 0xa4, 0xFF);

    public AutomationManagerScreen() {
        super(Component.literal("Automations"));
        this.configs = AutomationConfig.getConfigs();
    }

    /**
     * Keeps the game running behind this screen instead of pausing it.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    protected void renderImGui() {
        BaxTheme.apply();
        float displayW = ImGui.getIO().getDisplaySizeX();
        float displayH = ImGui.getIO().getDisplaySizeY();
        float lineH = ImGui.getTextLineHeightWithSpacing();

        ImGui.setNextWindowPos(0, 0, ImGuiCond.Always);
        ImGui.setNextWindowSize(displayW, displayH);
        // The window is pinned at the origin and sized to the whole display on every frame, with
        // no decoration and no moving, so it acts as a full-screen page.
        int flags = ImGuiWindowFlags.NoDecoration | ImGuiWindowFlags.NoMove | ImGuiWindowFlags.NoBringToFrontOnFocus;
        ImGui.begin("##automation_manager", flags);

        float contentW = ImGui.getContentRegionAvailX();
        float startX = ImGui.getCursorPosX();
        ImGui.setCursorPosX(startX);

        ImGui.pushStyleColor(ImGuiCol.Text, COL_ACCENT);
        ImGui.setWindowFontScale(1.4f);
        ImGui.text("\uf121  AUTOMATIONS");
        ImGui.setWindowFontScale(1.0f);
        ImGui.popStyleColor();

        float closeBtnW = ImGui.calcTextSize("\uf00d  Close").x + 24;
        // Right-aligns the Close button: its width is the label width plus 24 pixels, and it is
        // placed at the content's right edge minus that width.
        ImGui.sameLine(startX + contentW - closeBtnW);
        pushBtn(rgba(0x2d, 0x2d, 0x3c, 0xFF), rgba(0x3c, 0x3c, 0x50, 0xFF), BaxTheme.COL_TEXT);
        if (ImGui.button("\uf00d  Close", closeBtnW, lineH + 8)) onClose();
        popBtn();

        ImGui.dummy(0, 4);
        ImVec2 sepStart = ImGui.getCursorScreenPos();
        float winPadX = ImGui.getStyle().getWindowPaddingX();
        // One-pixel divider across the content width; subtracting the window padding from startX
        // lines it up with the content's left edge.
        ImGui.getWindowDrawList().addLine(sepStart.x + startX - winPadX, sepStart.y, sepStart.x + startX - winPadX + contentW, sepStart.y, COL_CARD_BORDER, 1);
        ImGui.dummy(0, 8);

        ImGui.setCursorPosX(startX);
        pushBtn(COL_ACCENT_DIM, COL_ACCENT, rgba(0xff, 0xff, 0xff, 0xFF));
        if (ImGui.button("\uf067  New")) {
            // The default name counts existing entries, so with three configs the new one is named
            // Config 4.
            NamedAutomation na = new NamedAutomation("Config " + (configs.size() + 1));
            configs.add(na);
            AutomationConfig.save();
        }
        popBtn();

        ImGui.dummy(0, 12);

        ImGui.setCursorPosX(startX);
        // The list child takes the remaining height minus an 8-pixel margin.
        float remainingH = ImGui.getContentRegionAvailY() - 8;
        ImGui.pushStyleColor(ImGuiCol.ChildBg, 0);
        // Zero padding and a transparent background are pushed only around beginChild, which reads
        // them when the child begins. They are popped right after so they do not carry over into
        // the cards.
        ImGui.pushStyleVar(ImGuiStyleVar.WindowPadding, 0f, 0f);
        ImGui.beginChild("##config_list", contentW, remainingH, false, ImGuiWindowFlags.NoBackground);
        ImGui.popStyleVar();
        ImGui.popStyleColor();

        // Card height fits two text lines plus 40 pixels; with a 17-pixel line height that is 74.
        float cardH = lineH * 2 + 40;
        for (int i = 0; i < configs.size(); i++) {
            renderConfigCard(configs.get(i), i, contentW, cardH);
            // Spacing goes only between cards, not after the last one.
            if (i < configs.size() - 1) {
                ImGui.dummy(0, 10);
            }
        }

        if (configs.isEmpty()) {
            ImGui.dummy(0, 60);
            String emptyText = "No configurations yet.";
            float textW = ImGui.calcTextSize(emptyText).x;
            ImGui.setCursorPosX((contentW - textW) / 2);
            ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_TEXT_DIM);
            ImGui.text(emptyText);
            ImGui.popStyleColor();
        }

        ImGui.endChild();

        ImGui.end();
    }

    /**
     * Draws one card's background with draw-list shapes, then places each widget at absolute
     * screen coordinates inside it. The enable toggle sits on the left, followed by the name or
     * rename field with a status line below. A right-aligned row holds the Edit, Rename, Delete
     * and island-filter buttons. At the end the cursor moves to the card's bottom edge so the
     * caller can stack the next card below it.
     */
    private void renderConfigCard(NamedAutomation cfg, int index, float width, float height) {
        ImVec2 cursor = ImGui.getCursorScreenPos();
        float x = cursor.x;
        float y = cursor.y;
        ImDrawList dl = ImGui.getWindowDrawList();
        float lineH = ImGui.getTextLineHeightWithSpacing();

        boolean hovered = ImGui.isMouseHoveringRect(x, y, x + width, y + height);
        dl.addRectFilled(x, y, x + width, y + height, hovered ? COL_CARD_HOVER : COL_CARD, 0);
        dl.addRect(x, y, x + width, y + height, COL_CARD_BORDER, 0, 0, 1);
        // Thin left stripe, green when enabled and grey-blue otherwise.
        dl.addRectFilled(x + 1, y + 6, x + 5, y + height - 6, cfg.enabled ? COL_GREEN : COL_DISABLED, 0);

        float checkboxSize = ImGui.getFrameHeight();
        float toggleX = x + 20;
        float nameX = x + 28 + checkboxSize;
        float nameW = width * 0.45f;
        float btnPad = 16;

        float editW = ImGui.calcTextSize("\uf044  Edit").x + 24;
        float renameW = ImGui.calcTextSize("Aa").x + 24;
        float deleteW = ImGui.calcTextSize("\uf1f8").x + 24;
        float confirmW = ImGui.calcTextSize("\uf00c Sure?").x + 24;

        float btnGap = 8;
        float btnH = lineH + 8;

        float btnY = y + (height - btnH) / 2;

        float filterW = ImGui.calcTextSize("Isl").x + 24;

        // The row width depends on whether this card's delete is armed, because the confirm label
        // is wider than the trash icon. The row is anchored to the right edge minus btnPad, so
        // arming delete shifts the other buttons left.
        float btnTotalW = editW + btnGap + renameW + btnGap
            + (deleteConfirmIndex == index ? confirmW : deleteW) + btnGap + filterW;
        float btnAreaX = x + width - btnPad - btnTotalW;

        ImGui.setCursorScreenPos(toggleX, y + (height - checkboxSize) / 2);
        // Scopes bare ids such as ##toggle and ##rename to this card so that several cards do not
        // collide.
        ImGui.pushID(index);
        ImGui.pushStyleColor(ImGuiCol.FrameBg, cfg.enabled ? COL_GREEN_DIM : rgba(0x32, 0x32, 0x3c, 0xFF));
        ImGui.pushStyleColor(ImGuiCol.FrameBgHovered, cfg.enabled ? COL_GREEN : rgba(0x46, 0x46, 0x55, 0xFF));
        ImGui.pushStyleColor(ImGuiCol.CheckMark, rgba(0xff, 0xff, 0xff, 0xFF));
        // The ImBoolean carries the current flag into the checkbox; the field and the file change
        // only when the checkbox reports a click.
        ImBoolean en = new ImBoolean(cfg.enabled);
        if (ImGui.checkbox("##toggle", en)) {
            cfg.enabled = en.get();
            AutomationConfig.save();
        }
        ImGui.popStyleColor(3);

        // Vertically centres the name line and the status line, which sit 4 pixels apart, inside
        // the card.
        float textBlockY = y + (height - lineH * 2 - 4) / 2;

        if (renamingIndex == index) {
            ImGui.setCursorScreenPos(nameX, textBlockY);
            ImGui.setNextItemWidth(Math.min(nameW, 300));
            ImGui.pushStyleColor(ImGuiCol.FrameBg, rgba(0x23, 0x23, 0x32, 0xFF));
            boolean enter = ImGui.inputText("##rename", renameBuf, 48);
            ImGui.popStyleColor();
            // Commits when inputText returns true or once the field has lost focus. A blank result
            // keeps the old name but still ends renaming and saves.
            if (enter || (!ImGui.isItemActive() && ImGui.isItemDeactivated())) {
                // NUL characters are removed from the fixed-size buffer's text and surrounding
                // spaces are trimmed.
                String n = renameBuf.get().replace("\0", "").trim();
                if (!n.isEmpty()) cfg.name = n;
                renamingIndex = -1;
                AutomationConfig.save();
            }
        } else {
            ImGui.setCursorScreenPos(nameX, textBlockY);
            ImGui.setWindowFontScale(1.1f);
            ImGui.text(cfg.name);
            ImGui.setWindowFontScale(1.0f);
            // Double-clicking the name is a second way into rename mode, alongside the Aa button.
            if (ImGui.isItemHovered() && ImGui.isMouseDoubleClicked(0)) {
                renamingIndex = index;
                renameBuf.set(cfg.name);
            }
        }

        ImGui.setCursorScreenPos(nameX, textBlockY + lineH + 4);
        ImGui.pushStyleColor(ImGuiCol.Text, cfg.enabled ? COL_GREEN : COL_DISABLED);
        // A null or empty island list is shown as all islands.
        String islandText = (cfg.activeIslands != null && !cfg.activeIslands.isEmpty())
            ? cfg.activeIslands.size() + " island(s)" : "all islands";
        ImGui.text(cfg.enabled ? "active" : "inactive");
        ImGui.popStyleColor();
        ImGui.sameLine();
        ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_TEXT_DIM);
        ImGui.text(" | " + islandText);
        ImGui.popStyleColor();

        float bx = btnAreaX;

        ImGui.setCursorScreenPos(bx, btnY);
        pushBtn(COL_ACCENT_DIM, COL_ACCENT, rgba(0xff, 0xff, 0xff, 0xFF));
        if (ImGui.button("\uf044  Edit##" + index, editW, btnH)) {
            // Hands this automation and this screen to the editor.
            McClient.showScreen(new AutomationEditorScreen(cfg, this));
        }
        popBtn();
        bx += editW + btnGap;

        ImGui.setCursorScreenPos(bx, btnY);
        pushBtn(rgba(0x2d, 0x2d, 0x3c, 0xFF), rgba(0x41, 0x41, 0x55, 0xFF), BaxTheme.COL_TEXT_DIM);
        if (ImGui.button("Aa##ren_" + index, renameW, btnH)) {
            renamingIndex = index;
            renameBuf.set(cfg.name);
        }
        popBtn();
        if (ImGui.isItemHovered()) ImGui.setTooltip("Rename");
        bx += renameW + btnGap;

        ImGui.setCursorScreenPos(bx, btnY);
        // Deleting takes two steps: the trash button arms this index, and from the next frame the
        // confirm button is drawn in its place.
        if (deleteConfirmIndex == index) {
            pushBtn(COL_RED, rgba(0xf0, 0x64, 0x64, 0xFF), rgba(0xff, 0xff, 0xff, 0xFF));
            if (ImGui.button("\uf00c Sure?##del_" + index, confirmW, btnH)) {
                // Removes by position from the list, then saves and disarms.
                configs.remove(index);
                AutomationConfig.save();
                deleteConfirmIndex = -1;
            }
            popBtn();
            // Any click that is not on the confirm button disarms it. This check runs only while
            // the card is armed, so the click on the trash button that arms it does not cancel
            // itself.
            if (!ImGui.isItemHovered() && ImGui.isMouseClicked(0)) {
                deleteConfirmIndex = -1;
            }
        } else {
            pushBtn(rgba(0x2d, 0x2d, 0x3c, 0xFF), COL_RED_DIM, BaxTheme.COL_TEXT_DIM);
            if (ImGui.button("\uf1f8##del_" + index, deleteW, btnH)) {
                deleteConfirmIndex = index;
            }
            popBtn();
            if (ImGui.isItemHovered()) ImGui.setTooltip("Delete");
        }
        bx += (deleteConfirmIndex == index ? confirmW : deleteW) + btnGap;

        ImGui.setCursorScreenPos(bx, btnY);
        pushBtn(rgba(0x2d, 0x2d, 0x3c, 0xFF), rgba(0x41, 0x41, 0x55, 0xFF), BaxTheme.COL_TEXT_DIM);
        if (ImGui.button("Isl##filter_" + index, filterW, btnH)) {
            ImGui.openPopup("island_filter_" + index);
        }
        popBtn();
        if (ImGui.isItemHovered()) ImGui.setTooltip("Island Filter");

        // The popup id includes the index, so each card opens its own filter popup.
        if (ImGui.beginPopup("island_filter_" + index)) {
            ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_TEXT);
            ImGui.text("Active Islands");
            ImGui.popStyleColor();
            ImGui.separator();

            // Created on first open so that the toggles below have a list to edit.
            if (cfg.activeIslands == null) cfg.activeIslands = new ArrayList<>();
            // Lists every island except UNKNOWN. Selections are stored as enum constant names, and
            // each click adds or removes one.
            for (Island island : Island.values()) {
                if (island == Island.UNKNOWN) continue;
                boolean selected = cfg.activeIslands.contains(island.name());
                if (ImGui.checkbox(island.getDisplayName() + "##" + island.name(), selected)) {
                    if (selected) cfg.activeIslands.remove(island.name());
                    else cfg.activeIslands.add(island.name());
                    AutomationConfig.save();
                }
            }

            ImGui.separator();
            if (ImGui.button("Clear All")) {
                // Emptying the list turns the status line back to all islands.
                cfg.activeIslands.clear();
                AutomationConfig.save();
            }
            ImGui.endPopup();
        }

        ImGui.popID();
        // Moves the cursor to the card's bottom-left and adds a full-width, zero-height item so
        // the child window counts the card in its layout and scroll extent.
        ImGui.setCursorScreenPos(cursor.x, y + height);
        ImGui.dummy(width, 0);
    }

    /**
     * Pushes four colours, with the pressed state using the idle background. Every call must be
     * matched by popBtn, which pops exactly four.
     */
    private static void pushBtn(int bg, int hover, int text) {
        ImGui.pushStyleColor(ImGuiCol.Button, bg);
        ImGui.pushStyleColor(ImGuiCol.ButtonHovered, hover);
        ImGui.pushStyleColor(ImGuiCol.ButtonActive, bg);
        ImGui.pushStyleColor(ImGuiCol.Text, text);
    }

    private static void popBtn() { ImGui.popStyleColor(4); }

    /**
     * Converts 0–255 channels to ImGui's packed colour by scaling each one to the 0–1 range.
     */
    private static int rgba(int r, int g, int b, int a) { return ImGui.colorConvertFloat4ToU32(r/255f, g/255f, b/255f, a/255f); }
}
