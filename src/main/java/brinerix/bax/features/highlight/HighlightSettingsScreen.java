/*
 * Presents a two-tab ImGui window for editing the highlight configuration: entity-matching rules
 * on the "Custom" tab and block targets on the "Block" tab. Each frame, renderImGui either draws
 * the tab bar and the selected tab's scrolling list, or hands the whole window to an edit form
 * when that tab's editing index is not -1. The list views change the shared HighlightConfig
 * entries in place and save at once. The edit forms copy an entry into buffer fields, write them
 * back on Save, and then return to the list. Any block change also calls
 * BlockEspScanner.rebuildTargets after saving.
 */
package brinerix.bax.features.highlight;

import imgui.ImGui;
import imgui.flag.ImGuiCol;
import imgui.flag.ImGuiMouseButton;
import imgui.type.ImBoolean;
import imgui.type.ImInt;
import imgui.type.ImString;

import net.minecraft.network.chat.Component;

import brinerix.bax.config.BaxTheme;
import brinerix.bax.data.Island;
import brinerix.schimgui.screen.ImGuiScreen;

/**
 * ImGui screen for configuring entity highlight rules.
 * Two tabs: "Custom" for entity highlighting, "Block" for Block ESP targeting.
 * Changes are persisted via HighlightConfig.save().
 */
public class HighlightSettingsScreen extends ImGuiScreen {

    /**
     * Shared config instance taken from HighlightConfig.get(); both tabs read and change its entry
     * lists directly, so every edit must be followed by a save to persist.
     */
    private final HighlightConfig cfg;

    // Tab state
    private int selectedTab = 0;
    /**
     * Indexed by selectedTab, so position 0 must stay the custom tab and position 1 the block tab
     * to match the checks in renderImGui.
     */
    private static final String[] TAB_NAMES = {"Custom", "Block"};

    // === Block tab editing state ===
    private int blockEditingIndex = -1; // -1 = list view, -2 = creating new
    /**
     * Text buffer for the block id being edited, created with size 128; it is shared between
     * creating and editing, so beginBlockEditNew/beginBlockEditExisting must refill it before the
     * form opens.
     */
    private final ImString editBlockId = new ImString(128);
    /**
     * Index into ISLAND_OPTIONS/ISLAND_VALUES; 0 means "Any" and is saved as a null island.
     */
    private int editBlockIslandIndex = 0;
    /**
     * RGBA floats in the 0..1 range that colorEdit4 edits; converted to an ARGB int only when the
     * entry is saved.
     */
    private final float[] editBlockColor = new float[4];

    // === Custom tab editing state ===
    // -1 = list view, >=0 = editing entry at that index, -2 = creating new entry
    private int editingIndex = -1;

    // Edit form fields
    private final ImString editEntityType = new ImString(128);
    /**
     * Like editEntityType, each text buffer below is loaded by beginEditNew or beginEditExisting
     * and read back by saveEditedEntry, where blank text becomes null.
     */
    private final ImString editName = new ImString(128);
    private final ImString editHelmet = new ImString(128);
    private final ImString editChestplate = new ImString(128);
    private final ImString editLeggings = new ImString(128);
    private final ImString editBoots = new ImString(128);
    private final ImString editHeldItem = new ImString(128);
    /**
     * Flag buffers wrapped in ImBoolean because ImGui.checkbox writes its result into the object
     * it is given.
     */
    private final ImBoolean editInvisible = new ImBoolean(false);
    private final ImBoolean editFakePlayer = new ImBoolean(false);
    private final ImBoolean editTracer = new ImBoolean(false);
    /**
     * Same meaning as editBlockIslandIndex, but for the custom entry form.
     */
    private int editIslandIndex = 0;
    /**
     * Custom entry colour as RGBA floats, filled by argbToFloats or by the white default.
     */
    private final float[] editColor = new float[4];

    // Island dropdown options (skip UNKNOWN)
    private static final String[] ISLAND_OPTIONS;
    /**
     * Runs parallel to ISLAND_OPTIONS: the label at index i stands for the Island at index i, and
     * index 0 holds null for "Any".
     */
    private static final Island[] ISLAND_VALUES;

    static {
        // Both arrays take the full enum length because the one skipped UNKNOWN value frees
        // exactly the slot that "Any" fills.
        Island[] all = Island.values();
        // Slot 0 is "Any", taking the place of the skipped UNKNOWN
        ISLAND_OPTIONS = new String[all.length];
        ISLAND_VALUES = new Island[all.length];
        ISLAND_OPTIONS[0] = "Any";
        ISLAND_VALUES[0] = null;
        int idx = 1;
        // Fills slots 1.. in enum order while skipping UNKNOWN; for values {UNKNOWN, A, B} the
        // options become ["Any", A's display name, B's display name] and the values [null, A, B].
        for (Island island : all) {
            if (island == Island.UNKNOWN) continue;
            ISLAND_OPTIONS[idx] = island.getDisplayName();
            ISLAND_VALUES[idx] = island;
            idx++;
        }
        if (idx < ISLAND_OPTIONS.length) {
        }
    }

    public HighlightSettingsScreen() {
        // The literal Component is the screen title passed to the ImGuiScreen base.
        super(Component.literal("Highlight Settings"));
        // Takes the config once when the screen is built; all later edits go to this same object.
        this.cfg = HighlightConfig.get();
    }

    // ==================== Color helpers ====================

    /**
     * Convert ARGB int color to float[4] array for ImGui colorEdit4.
     */
    private static void argbToFloats(int argb, float[] out) {
        // Unpacks each 8-bit channel of the ARGB int into ImGui's RGBA order; for 0x80FF0040 this
        // gives r=1.0, g=0.0, b=64/255≈0.251, a=128/255≈0.502.
        out[0] = ((argb >> 16) & 0xFF) / 255.0f;
        out[1] = ((argb >>  8) & 0xFF) / 255.0f;
        out[2] = ( argb        & 0xFF) / 255.0f;
        out[3] = ((argb >> 24) & 0xFF) / 255.0f;
    }

    /**
     * Convert float[4] array from ImGui colorEdit4 back to ARGB int.
     */
    private static int floatsToArgb(float[] c) {
        // Each channel is scaled to 0..255 and cast, which truncates instead of rounding, so 0.999
        // becomes 254; the & 0xFF keeps each channel to 8 bits before packing.
        int r = ((int)(c[0] * 255)) & 0xFF;
        int g = ((int)(c[1] * 255)) & 0xFF;
        int b = ((int)(c[2] * 255)) & 0xFF;
        int a = ((int)(c[3] * 255)) & 0xFF;
        // Repacks the channels as ARGB, with alpha in the top byte, which is the reverse of
        // argbToFloats.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // ==================== Main render ====================

    @Override
    protected void renderImGui() {
        // The theme is applied on every frame before the window begins, so its style is in place
        // for everything drawn below.
        BaxTheme.apply();

        float displayW = ImGui.getIO().getDisplaySizeX();
        float displayH = ImGui.getIO().getDisplaySizeY();
        // The window is 45% of the display wide and 85% high; on 1920x1080 that is 864x918.
        float windowWidth = displayW * 0.45f;
        float windowHeight = displayH * 0.85f;
        // Centres the window: for the 1920x1080 case, x = (1920-864)/2 = 528 and y = (1080-918)/2
        // = 81.
        float x = (displayW - windowWidth) / 2.0f;
        float y = (displayH - windowHeight) / 2.0f;

        // ImGuiCond.Always re-applies position and size every frame, so the window follows display
        // resizes; together with NoMove and NoResize the user cannot change it.
        ImGui.setNextWindowPos(x, y, imgui.flag.ImGuiCond.Always);
        ImGui.setNextWindowSize(windowWidth, windowHeight, imgui.flag.ImGuiCond.Always);

        int flags = imgui.flag.ImGuiWindowFlags.NoTitleBar
                  | imgui.flag.ImGuiWindowFlags.NoResize
                  | imgui.flag.ImGuiWindowFlags.NoMove
                  | imgui.flag.ImGuiWindowFlags.NoCollapse;

        // ImGui.end below is called whatever begin returns, as Dear ImGui requires for each begin.
        if (ImGui.begin("Highlight Settings", flags)) {
            // An edit index only counts for the tab that is showing; switching tabs resets both
            // indices anyway.
            boolean editingCustom = selectedTab == 0 && editingIndex != -1;
            boolean editingBlock = selectedTab == 1 && blockEditingIndex != -1;

            // While a form is open, the header, tab bar and list are not drawn, so the tabs cannot
            // be switched until Back, Cancel or Save returns the form to -1.
            if (editingCustom || editingBlock) {
                // --- Edit/Create form takes over the entire window ---
                ImGui.text("Edit Entry");
                ImGui.spacing();
                ImGui.separator();
                ImGui.spacing();
                ImGui.spacing();

                if (editingCustom) {
                    renderCustomEditView();
                } else {
                    renderBlockEditView();
                }
            } else {
                // Normal layout with header + tabs + scroll area
                ImGui.text("Highlight Settings");
                ImGui.spacing();
                ImGui.separator();
                ImGui.spacing();
                ImGui.spacing();

                // Tab bar
                renderTabBar();

                ImGui.spacing();
                ImGui.spacing();

                // Scrollable list view
                float availH = ImGui.getContentRegionAvailY();
                // The child takes all the height left below the tab bar and draws a border; the
                // lists scroll inside it instead of growing the window.
                ImGui.beginChild("##tab_content", 0, availH, true);
                if (selectedTab == 0) {
                    renderCustomTab();
                } else {
                    renderBlockTab();
                }
                ImGui.endChild();
            }
        }
        // Closes the window opened by begin on every path.
        ImGui.end();
    }

    // ==================== Tab bar ====================

    /** Theme colors for each tab */
    private static final float[] TEAL = {0.20f, 0.75f, 0.70f, 1.00f};
    /**
     * TEAL colours the Custom tab and its buttons, GREEN the Block tab and its buttons.
     */
    private static final float[] GREEN = {0.33f, 0.80f, 0.33f, 1.00f};

    /**
     * Draws two buttons side by side that act as tabs; the selected one is tinted in its colour
     * and the others are transparent with grey text.
     */
    private void renderTabBar() {
        float availW = ImGui.getContentRegionAvailX();
        // Splits the width evenly after taking off the 8 px gap that sameLine(0, 8) puts between
        // the buttons; with 400 px available each tab is 196 px.
        float tabW = (availW - 8) / 2.0f;

        // The loop bound of 2 matches the length of TAB_NAMES.
        for (int i = 0; i < 2; i++) {
            if (i > 0) { ImGui.sameLine(0, 8); }

            // When the style colours are not reset, every colour pushed here must be popped after
            // the button; both branches push three, matching popStyleColor(3).
            boolean isSelected = i == selectedTab;
            float[] color = i == 0 ? TEAL : GREEN;

            if (isSelected) {
                ImGui.pushStyleColor(ImGuiCol.Button, color[0], color[1], color[2], 0.35f);
                ImGui.pushStyleColor(ImGuiCol.ButtonHovered, color[0], color[1], color[2], 0.45f);
                ImGui.pushStyleColor(ImGuiCol.Text, color[0], color[1], color[2], 1.0f);
            } else {
                ImGui.pushStyleColor(ImGuiCol.Button, 0, 0, 0, 0);
                ImGui.pushStyleColor(ImGuiCol.ButtonHovered, 0.5f, 0.5f, 0.5f, 0.15f);
                ImGui.pushStyleColor(ImGuiCol.Text, 0.6f, 0.6f, 0.65f, 1.0f);
            }

            // The "##tab_i" suffix gives each button a unique ImGui id while showing only the tab
            // name.
            if (ImGui.button(TAB_NAMES[i] + "##tab_" + i, tabW, 0)) {
                selectedTab = i;
                // Clicking any tab, even the current one, closes both edit forms so a half-filled
                // form is never left behind a tab.
                editingIndex = -1;
                blockEditingIndex = -1;
            }

            ImGui.popStyleColor(3);
        }
    }

    // ==================== Custom tab ====================

    /** Track which entry is hovered for tooltip */
    private int hoveredEntryIndex = -1;
    /**
     * Time in milliseconds when the pointer moved onto hoveredEntryIndex; the tooltip waits until
     * TOOLTIP_DELAY_MS has passed since then.
     */
    private long hoverStartTime = 0L;
    private static final long TOOLTIP_DELAY_MS = 300;

    /**
     * Custom tab — routes to list view or edit view based on editingIndex.
     */
    private void renderCustomTab() {
        // renderImGui already sends an open form straight to renderCustomEditView, so from there
        // this only reaches the list branch.
        if (editingIndex == -1) {
            renderCustomList();
        } else {
            renderCustomEditView();
        }
    }

    /**
     * List view: toggle + color picker + summary + tooltip + right-click to edit + delete.
     */
    private void renderCustomList() {
        // New Entry button — full width
        ImGui.pushStyleColor(ImGuiCol.Button, TEAL[0], TEAL[1], TEAL[2], 0.30f);
        ImGui.pushStyleColor(ImGuiCol.ButtonHovered, TEAL[0], TEAL[1], TEAL[2], 0.50f);
        ImGui.pushStyleColor(ImGuiCol.ButtonActive, TEAL[0], TEAL[1], TEAL[2], 0.70f);
        ImGui.pushStyleColor(ImGuiCol.Text, TEAL[0], TEAL[1], TEAL[2], 1.0f);
        if (ImGui.button("\uf067 New Entry##new_custom", ImGui.getContentRegionAvailX(), 0)) {
            // Switches the window to the create form on the next frame, since renderImGui checks
            // editingIndex before drawing.
            beginEditNew();
        }
        ImGui.popStyleColor(4);

        ImGui.spacing();
        ImGui.spacing();

        // Entry list
        ImGui.beginChild("##custom_entries", 0, 0, true);

        if (cfg.customEntries.isEmpty()) {
            ImGui.spacing();
            ImGui.spacing();
            String emptyMsg = "No entries yet. Add one above.";
            float textW = ImGui.calcTextSize(emptyMsg).x;
            // Centres the message by moving the cursor right by half of the space the text leaves
            // free.
            ImGui.setCursorPosX(ImGui.getCursorPosX() + (ImGui.getContentRegionAvailX() - textW) / 2.0f);
            ImGui.textDisabled(emptyMsg);
        } else {
            // Deletion is only recorded during the loop and done after it, so removing an item
            // does not shift the indices still being drawn; at most one entry is removed per
            // frame.
            int toRemove = -1;
            for (int i = 0; i < cfg.customEntries.size(); i++) {
                HighlightConfig.CustomEntry entry = cfg.customEntries.get(i);

                // The widths set aside for checkbox, colour swatch and delete button are taken
                // from the frame height, so they scale with the font and padding.
                float checkboxW = ImGui.getFrameHeight() + 8;
                float colorW = ImGui.getFrameHeight() + 8;
                float deleteW = ImGui.getFrameHeight() + 4;
                // Space left for the summary after the three controls and an 8 px margin.
                float summaryMaxW = ImGui.getContentRegionAvailX() - checkboxW - colorW - deleteW - 8;

                ImGui.alignTextToFramePadding();

                // Toggle checkbox
                ImBoolean entryEnabled = new ImBoolean(entry.enabled);
                if (ImGui.checkbox("##en_" + i, entryEnabled)) {
                    entry.enabled = entryEnabled.get();
                    cfg.save();
                }
                ImGui.sameLine(0, 8);

                // Color picker
                float[] entryColor = new float[4];
                // The list swatch edits a temporary copy of the colour; the entry's ARGB value is
                // replaced and saved only when colorEdit4 reports a change.
                argbToFloats(entry.color, entryColor);
                int ecFlags = imgui.flag.ImGuiColorEditFlags.NoInputs
                            | imgui.flag.ImGuiColorEditFlags.NoTooltip
                            | imgui.flag.ImGuiColorEditFlags.NoLabel
                            | imgui.flag.ImGuiColorEditFlags.AlphaBar;
                if (ImGui.colorEdit4("##ec_" + i, entryColor, ecFlags)) {
                    entry.color = floatsToArgb(entryColor);
                    cfg.save();
                }
                ImGui.sameLine(0, 8);

                // Summary text
                ImGui.alignTextToFramePadding();
                String summary = entry.buildSummary();
                float textW = ImGui.calcTextSize(summary).x;
                // Long summaries are cut to fit and end in ".."; text of 3 characters or fewer is
                // never cut.
                if (textW > summaryMaxW && summary.length() > 3) {
                    int len = summary.length();
                    // Cuts about a quarter of the remaining length each pass until the text plus
                    // ".." fits or only 1 character is left; from 40 characters the tries go 30,
                    // 23, 18, 14, and so on.
                    while (len > 1 && ImGui.calcTextSize(summary.substring(0, len) + "..").x > summaryMaxW) {
                        len -= Math.max(1, len / 4);
                    }
                    summary = summary.substring(0, len) + "..";
                }
                // Disabled entries stay in the list and keep their settings, but their summary is
                // drawn greyed out.
                if (!entry.enabled) {
                    ImGui.textDisabled(summary);
                } else {
                    ImGui.text(summary);
                }

                // Right-click to edit
                if (ImGui.isItemClicked(ImGuiMouseButton.Right)) {
                    beginEditExisting(i);
                }

                // Tooltip on hover
                if (ImGui.isItemHovered()) {
                    // Restarts the timer whenever the pointer moves to a different entry, so each
                    // entry waits its own 300 ms.
                    if (hoveredEntryIndex != i) {
                        hoveredEntryIndex = i;
                        hoverStartTime = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - hoverStartTime >= TOOLTIP_DELAY_MS) {
                        ImGui.beginTooltip();
                        renderEntryTooltip(entry);
                        ImGui.endTooltip();
                    }
                } else if (hoveredEntryIndex == i) {
                    hoveredEntryIndex = -1;
                }

                // Delete button
                ImGui.sameLine(ImGui.getContentRegionMaxX() - deleteW);
                ImGui.pushStyleColor(ImGuiCol.Button, 0.40f, 0.12f, 0.14f, 0.60f);
                ImGui.pushStyleColor(ImGuiCol.ButtonHovered, 0.85f, 0.20f, 0.22f, 0.80f);
                ImGui.pushStyleColor(ImGuiCol.ButtonActive, 0.65f, 0.15f, 0.17f, 1.00f);
                if (ImGui.smallButton("\uf00d##rm_" + i)) {
                    toRemove = i;
                }
                ImGui.popStyleColor(3);

                // Separator between entries
                if (i < cfg.customEntries.size() - 1) {
                    // Uses the theme's border colour at 20% alpha for a faint divider; the single
                    // push is matched by the single pop below.
                    ImGui.pushStyleColor(imgui.flag.ImGuiCol.Separator,
                        ImGui.getStyle().getColor(imgui.flag.ImGuiCol.Border).x,
                        ImGui.getStyle().getColor(imgui.flag.ImGuiCol.Border).y,
                        ImGui.getStyle().getColor(imgui.flag.ImGuiCol.Border).z, 0.20f);
                    ImGui.separator();
                    ImGui.popStyleColor();
                }
            }

            if (toRemove >= 0) {
                cfg.customEntries.remove(toRemove);
                cfg.save();
            }
        }

        ImGui.endChild();
    }

    /**
     * Edit/create form for custom entries — takes over the window content.
     */
    private void renderCustomEditView() {
        // Back button
        ImGui.pushStyleColor(ImGuiCol.Button, 0, 0, 0, 0);
        ImGui.pushStyleColor(ImGuiCol.ButtonHovered, 0.5f, 0.5f, 0.5f, 0.15f);
        // Back leaves without saving; the buffers keep their text, but every way into the form
        // reloads them first.
        if (ImGui.button("\uf060 Back##edit_back")) {
            editingIndex = -1;
        }
        ImGui.popStyleColor(2);

        ImGui.spacing();
        ImGui.separator();
        ImGui.spacing();

        // Shared alignment: labels and inputs on the same grid
        float availW = ImGui.getContentRegionAvailX();
        // The label column is as wide as "Chestplate" plus 16 px, so every label fits and all
        // inputs start at the same x.
        float labelW = ImGui.calcTextSize("Chestplate").x + 16;
        float inputW = availW - labelW;

        // --- Entity section ---
        ImGui.alignTextToFramePadding();
        ImGui.text("Entity");
        // sameLine with an absolute x lines each input up at labelW, not right after its label.
        ImGui.sameLine(labelW);
        ImGui.setNextItemWidth(inputW);
        ImGui.inputTextWithHint("##edit_type", "e.g. zombie, skeleton...", editEntityType);

        ImGui.alignTextToFramePadding();
        ImGui.text("Name");
        ImGui.sameLine(labelW);
        ImGui.setNextItemWidth(inputW);
        ImGui.inputTextWithHint("##edit_name", "Display name substring...", editName);

        ImGui.spacing();
        ImGui.separator();
        ImGui.spacing();

        // Equipment slots (2-column grid aligned with top section)
        float gap = 16;
        // The equipment rows use two columns with a 16 px gap; each input width is the column
        // width minus the shared label width, so the first column lines up with the Entity and
        // Name inputs above.
        float colW = (availW - gap) / 2.0f;
        float eqLabelW = labelW; // reuse same label width
        float eqInputW = colW - eqLabelW;
        float col2Start = colW + gap;

        // Row 1: Helmet | Chestplate
        ImGui.alignTextToFramePadding();
        ImGui.text("Helmet");
        ImGui.sameLine(eqLabelW);
        ImGui.setNextItemWidth(eqInputW);
        ImGui.inputTextWithHint("##edit_helmet", "item name...", editHelmet);

        // The second column begins one column width plus the gap from the left, and its input is
        // placed labelW further on.
        ImGui.sameLine(col2Start);
        ImGui.alignTextToFramePadding();
        ImGui.text("Chestplate");
        ImGui.sameLine(col2Start + eqLabelW);
        ImGui.setNextItemWidth(eqInputW);
        ImGui.inputTextWithHint("##edit_chest", "item name...", editChestplate);

        // Row 2: Leggings | Boots
        ImGui.alignTextToFramePadding();
        ImGui.text("Leggings");
        ImGui.sameLine(eqLabelW);
        ImGui.setNextItemWidth(eqInputW);
        ImGui.inputTextWithHint("##edit_legs", "item name...", editLeggings);

        ImGui.sameLine(col2Start);
        ImGui.alignTextToFramePadding();
        ImGui.text("Boots");
        ImGui.sameLine(col2Start + eqLabelW);
        ImGui.setNextItemWidth(eqInputW);
        ImGui.inputTextWithHint("##edit_boots", "item name...", editBoots);

        // Row 3: Held Item (full width, aligned with label column)
        ImGui.alignTextToFramePadding();
        ImGui.text("Held Item");
        ImGui.sameLine(labelW);
        ImGui.setNextItemWidth(inputW);
        ImGui.inputTextWithHint("##edit_held", "main hand item...", editHeldItem);

        ImGui.spacing();
        ImGui.separator();
        ImGui.spacing();

        // Flags
        ImGui.alignTextToFramePadding();
        ImGui.text("Invisible");
        ImGui.sameLine(labelW);
        ImGui.checkbox("##edit_invis", editInvisible);

        ImGui.alignTextToFramePadding();
        ImGui.text("NPC Only");
        ImGui.sameLine(labelW);
        ImGui.checkbox("##edit_fake", editFakePlayer);

        ImGui.alignTextToFramePadding();
        ImGui.text("Tracer");
        ImGui.sameLine(labelW);
        ImGui.checkbox("##edit_tracer", editTracer);

        ImGui.alignTextToFramePadding();
        ImGui.text("Island");
        ImGui.sameLine(labelW);
        ImGui.setNextItemWidth(inputW);
        // The combo writes into an ImInt, so the plain int field is wrapped each frame and copied
        // back only when the choice changes.
        ImInt islandIdx = new ImInt(editIslandIndex);
        if (ImGui.combo("##edit_island", islandIdx, ISLAND_OPTIONS)) {
            editIslandIndex = islandIdx.get();
        }

        ImGui.alignTextToFramePadding();
        ImGui.text("Color");
        ImGui.sameLine(labelW);
        int cpFlags = imgui.flag.ImGuiColorEditFlags.NoInputs
                    | imgui.flag.ImGuiColorEditFlags.NoLabel
                    | imgui.flag.ImGuiColorEditFlags.AlphaBar;
        // The form's colour picker has no NoTooltip flag, unlike the list swatches, so it shows
        // ImGui's colour tooltip on hover.
        ImGui.colorEdit4("##edit_color", editColor, cpFlags);

        ImGui.spacing();
        ImGui.separator();
        ImGui.spacing();

        // Save/Cancel buttons — centered
        float btnW = 120;
        // Two 120 px buttons with a 16 px gap make 256 px, and the cursor is moved so that pair is
        // centred.
        float totalW = btnW * 2 + 16;
        ImGui.setCursorPosX(ImGui.getCursorPosX() + (ImGui.getContentRegionAvailX() - totalW) / 2.0f);

        ImGui.pushStyleColor(ImGuiCol.Button, 0.30f, 0.30f, 0.30f, 0.50f);
        ImGui.pushStyleColor(ImGuiCol.ButtonHovered, 0.40f, 0.40f, 0.40f, 0.60f);
        ImGui.pushStyleColor(ImGuiCol.ButtonActive, 0.25f, 0.25f, 0.25f, 0.70f);
        if (ImGui.button("Cancel##edit_cancel", btnW, 0)) {
            // Cancel does the same as Back: the form closes and nothing is written to the config.
            editingIndex = -1;
        }
        ImGui.popStyleColor(3);

        ImGui.sameLine(0, 16);

        ImGui.pushStyleColor(ImGuiCol.Button, TEAL[0], TEAL[1], TEAL[2], 0.50f);
        ImGui.pushStyleColor(ImGuiCol.ButtonHovered, TEAL[0], TEAL[1], TEAL[2], 0.70f);
        ImGui.pushStyleColor(ImGuiCol.ButtonActive, TEAL[0], TEAL[1], TEAL[2], 0.90f);
        if (ImGui.button("Save##edit_save", btnW, 0)) {
            saveEditedEntry();
        }
        ImGui.popStyleColor(3);
    }

    /**
     * Sets the -2 "creating new" sentinel and clears every buffer, because the same buffers also
     * hold whatever entry was edited last; a new entry starts on Any island with opaque white.
     */
    private void beginEditNew() {
        editingIndex = -2;
        editEntityType.set("");
        editName.set("");
        editHelmet.set("");
        editChestplate.set("");
        editLeggings.set("");
        editBoots.set("");
        editHeldItem.set("");
        editInvisible.set(false);
        editFakePlayer.set(false);
        editTracer.set(false);
        editIslandIndex = 0;
        float[] white = {1.0f, 1.0f, 1.0f, 1.0f};
        System.arraycopy(white, 0, editColor, 0, 4);
    }

    /**
     * Loads an existing entry into the buffers and stores its list index, which saveEditedEntry
     * later uses to update or remove it; null text fields show as empty inputs.
     */
    private void beginEditExisting(int index) {
        editingIndex = index;
        HighlightConfig.CustomEntry entry = cfg.customEntries.get(index);
        editEntityType.set(entry.entityType != null ? entry.entityType : "");
        editName.set(entry.name != null ? entry.name : "");
        editHelmet.set(entry.helmet != null ? entry.helmet : "");
        editChestplate.set(entry.chestplate != null ? entry.chestplate : "");
        editLeggings.set(entry.leggings != null ? entry.leggings : "");
        editBoots.set(entry.boots != null ? entry.boots : "");
        editHeldItem.set(entry.heldItem != null ? entry.heldItem : "");
        editInvisible.set(entry.invisible);
        editFakePlayer.set(entry.fakePlayerOnly);
        editTracer.set(entry.tracer);
        // The island is stored as a string and is turned back into a combo index here.
        editIslandIndex = findIslandIndex(entry.island);
        argbToFloats(entry.color, editColor);
    }

    /**
     * Compares against the enum name() and not the display name, since that is what the save
     * methods store; a null or unknown name falls back to 0 ("Any").
     */
    private int findIslandIndex(String islandName) {
        if (islandName == null) return 0;
        // Starts at 1 because slot 0 is the "Any" entry with a null value.
        for (int i = 1; i < ISLAND_VALUES.length; i++) {
            if (ISLAND_VALUES[i] != null && ISLAND_VALUES[i].name().equals(islandName)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Writes the form back: a new entry is built for -2, otherwise the entry at editingIndex is
     * changed in place.
     */
    private void saveEditedEntry() {
        HighlightConfig.CustomEntry entry;
        if (editingIndex == -2) {
            entry = new HighlightConfig.CustomEntry();
        } else {
            entry = cfg.customEntries.get(editingIndex);
        }

        // Blank or whitespace-only inputs are saved as null; the tooltip shows only fields that
        // are not null.
        entry.entityType = emptyToNull(editEntityType.get());
        entry.name = emptyToNull(editName.get());
        entry.helmet = emptyToNull(editHelmet.get());
        entry.chestplate = emptyToNull(editChestplate.get());
        entry.leggings = emptyToNull(editLeggings.get());
        entry.boots = emptyToNull(editBoots.get());
        entry.heldItem = emptyToNull(editHeldItem.get());
        entry.invisible = editInvisible.get();
        entry.fakePlayerOnly = editFakePlayer.get();
        entry.tracer = editTracer.get();
        // Index 0 ("Any") is saved as a null island; other choices are saved as the enum
        // constant's name().
        entry.island = editIslandIndex > 0 ? ISLAND_VALUES[editIslandIndex].name() : null;
        entry.color = floatsToArgb(editColor);

        // The "minecraft:" namespace is stripped, with the case ignored, so "Minecraft:zombie" and
        // "zombie" are both saved as "zombie".
        if (entry.entityType != null && entry.entityType.toLowerCase().startsWith("minecraft:")) {
            entry.entityType = entry.entityType.substring("minecraft:".length());
        }

        // When hasModifiers() reports false, the entry is not kept: an existing one is removed
        // from the list and a new one is dropped.
        if (!entry.hasModifiers()) {
            if (editingIndex >= 0) {
                cfg.customEntries.remove(editingIndex);
            }
        } else if (editingIndex == -2) {
            cfg.customEntries.add(entry);
        }

        // The config is saved and the form closed on every path, including when the entry was
        // dropped.
        cfg.save();
        editingIndex = -1;
    }

    /**
     * Render detailed tooltip for a custom entry using ImGui text.
     */
    private void renderEntryTooltip(HighlightConfig.CustomEntry entry) {
        // Each field that is set, or each flag that is on, gets its own line; an entry with none
        // of them shows only the hint.
        if (entry.entityType != null) {
            ImGui.textColored(1, 1, 1, 1, "Entity: " + entry.entityType);
        }
        if (entry.name != null) {
            ImGui.textColored(1, 1, 1, 1, "Name: " + entry.name);
        }
        if (entry.helmet != null) {
            ImGui.textColored(1, 1, 1, 1, "Helmet: " + entry.helmet);
        }
        if (entry.chestplate != null) {
            ImGui.textColored(1, 1, 1, 1, "Chestplate: " + entry.chestplate);
        }
        if (entry.leggings != null) {
            ImGui.textColored(1, 1, 1, 1, "Leggings: " + entry.leggings);
        }
        if (entry.boots != null) {
            ImGui.textColored(1, 1, 1, 1, "Boots: " + entry.boots);
        }
        if (entry.heldItem != null) {
            ImGui.textColored(1, 1, 1, 1, "Held Item: " + entry.heldItem);
        }
        if (entry.invisible) {
            ImGui.textColored(1, 1, 1, 1, "Invisible");
        }
        if (entry.fakePlayerOnly) {
            ImGui.textColored(1, 1, 1, 1, "NPC Only");
        }
        if (entry.island != null) {
            ImGui.textColored(1, 1, 1, 1, "Island: " + entry.island);
        }

        ImGui.spacing();
        ImGui.textColored(TEAL[0], TEAL[1], TEAL[2], 0.8f, "Right-click to edit");
    }

    /**
     * Trims the input and turns empty results into null, so "  zombie " becomes "zombie" and "   "
     * becomes null.
     */
    private static String emptyToNull(String s) {
        if (s == null) return null;
        s = s.trim();
        return s.isEmpty() ? null : s;
    }

    // ==================== Block tab ====================

    /**
     * Block tab list view: global toggle, new entry button and the block entry list.
     */
    private void renderBlockTab() {
        // Global Block ESP enable toggle
        ImGui.alignTextToFramePadding();
        // Master switch for Block ESP; like every block change it saves and also rebuilds the
        // scanner's targets.
        ImGui.text("Enabled");
        ImGui.sameLine(0, 12);
        ImBoolean imEnabled = new ImBoolean(cfg.blockEspEnabled);
        if (ImGui.checkbox("##block_en", imEnabled)) {
            cfg.blockEspEnabled = imEnabled.get();
            saveAndRescanBlocks();
        }

        ImGui.spacing();
        ImGui.spacing();

        // New Block Entry button — full width
        ImGui.pushStyleColor(ImGuiCol.Button, GREEN[0], GREEN[1], GREEN[2], 0.30f);
        ImGui.pushStyleColor(ImGuiCol.ButtonHovered, GREEN[0], GREEN[1], GREEN[2], 0.50f);
        ImGui.pushStyleColor(ImGuiCol.ButtonActive, GREEN[0], GREEN[1], GREEN[2], 0.70f);
        ImGui.pushStyleColor(ImGuiCol.Text, GREEN[0], GREEN[1], GREEN[2], 1.0f);
        // Opens the block create form, which takes over the window from the next frame.
        if (ImGui.button("\uf067 New Entry##new_block", ImGui.getContentRegionAvailX(), 0)) {
            beginBlockEditNew();
        }
        ImGui.popStyleColor(4);

        ImGui.spacing();
        ImGui.spacing();

        // Entry list
        ImGui.beginChild("##block_entries", 0, 0, true);

        if (cfg.blockEntries.isEmpty()) {
            ImGui.spacing();
            ImGui.spacing();
            String emptyMsg = "No entries yet. Add one above.";
            float textW = ImGui.calcTextSize(emptyMsg).x;
            ImGui.setCursorPosX(ImGui.getCursorPosX() + (ImGui.getContentRegionAvailX() - textW) / 2.0f);
            ImGui.textDisabled(emptyMsg);
        } else {
            // As in the custom list, deletion waits until after the loop so the indices stay valid
            // while drawing.
            int toRemove = -1;
            for (int i = 0; i < cfg.blockEntries.size(); i++) {
                HighlightConfig.BlockEntry entry = cfg.blockEntries.get(i);

                ImGui.alignTextToFramePadding();

                // Toggle checkbox
                ImBoolean entryEnabled = new ImBoolean(entry.enabled);
                // Toggling a block entry rebuilds the scanner targets as well as saving, so the
                // change is visible without reopening anything.
                if (ImGui.checkbox("##ben_" + i, entryEnabled)) {
                    entry.enabled = entryEnabled.get();
                    saveAndRescanBlocks();
                }
                ImGui.sameLine(0, 8);

                // Color picker
                float[] entryColor = new float[4];
                argbToFloats(entry.color, entryColor);
                int ecFlags = imgui.flag.ImGuiColorEditFlags.NoInputs
                            | imgui.flag.ImGuiColorEditFlags.NoTooltip
                            | imgui.flag.ImGuiColorEditFlags.NoLabel
                            | imgui.flag.ImGuiColorEditFlags.AlphaBar;
                if (ImGui.colorEdit4("##bec_" + i, entryColor, ecFlags)) {
                    entry.color = floatsToArgb(entryColor);
                    saveAndRescanBlocks();
                }
                ImGui.sameLine(0, 8);

                // Summary text
                ImGui.alignTextToFramePadding();
                // Block summaries are drawn at full length; unlike the custom list they are not
                // cut to fit.
                if (!entry.enabled) {
                    ImGui.textDisabled(entry.buildSummary());
                } else {
                    ImGui.text(entry.buildSummary());
                }

                // Right-click to edit
                if (ImGui.isItemClicked(ImGuiMouseButton.Right)) {
                    beginBlockEditExisting(i);
                }

                // Delete button
                float deleteW = ImGui.getFrameHeight() + 4;
                ImGui.sameLine(ImGui.getContentRegionMaxX() - deleteW);
                ImGui.pushStyleColor(ImGuiCol.Button, 0.40f, 0.12f, 0.14f, 0.60f);
                ImGui.pushStyleColor(ImGuiCol.ButtonHovered, 0.85f, 0.20f, 0.22f, 0.80f);
                ImGui.pushStyleColor(ImGuiCol.ButtonActive, 0.65f, 0.15f, 0.17f, 1.00f);
                if (ImGui.smallButton("\uf00d##brm_" + i)) {
                    toRemove = i;
                }
                ImGui.popStyleColor(3);

                // Separator between entries
                if (i < cfg.blockEntries.size() - 1) {
                    ImGui.pushStyleColor(imgui.flag.ImGuiCol.Separator,
                        ImGui.getStyle().getColor(imgui.flag.ImGuiCol.Border).x,
                        ImGui.getStyle().getColor(imgui.flag.ImGuiCol.Border).y,
                        ImGui.getStyle().getColor(imgui.flag.ImGuiCol.Border).z, 0.20f);
                    ImGui.separator();
                    ImGui.popStyleColor();
                }
            }

            if (toRemove >= 0) {
                cfg.blockEntries.remove(toRemove);
                saveAndRescanBlocks();
            }
        }

        ImGui.endChild();
    }

    /**
     * Edit/create form for block entries — takes over the window content.
     */
    private void renderBlockEditView() {
        // Back button
        ImGui.pushStyleColor(ImGuiCol.Button, 0, 0, 0, 0);
        // Back leaves without saving, the same as Cancel.
        ImGui.pushStyleColor(ImGuiCol.ButtonHovered, 0.5f, 0.5f, 0.5f, 0.15f);
        if (ImGui.button("\uf060 Back##block_edit_back")) {
            blockEditingIndex = -1;
        }
        ImGui.popStyleColor(2);

        ImGui.spacing();
        ImGui.separator();
        ImGui.spacing();

        float availW = ImGui.getContentRegionAvailX();
        // The label column is sized from "Block ID", the widest label in this form.
        float labelW = ImGui.calcTextSize("Block ID").x + 16;
        float inputW = availW - labelW;

        ImGui.alignTextToFramePadding();
        ImGui.text("Block ID");
        ImGui.sameLine(labelW);
        ImGui.setNextItemWidth(inputW);
        // The hint shows the id without namespace; a typed "minecraft:" prefix is removed on save
        // anyway.
        ImGui.inputTextWithHint("##block_edit_id", "e.g. diamond_ore...", editBlockId);

        ImGui.alignTextToFramePadding();
        ImGui.text("Island");
        ImGui.sameLine(labelW);
        ImGui.setNextItemWidth(inputW);
        ImInt islandIdx = new ImInt(editBlockIslandIndex);
        if (ImGui.combo("##block_edit_island", islandIdx, ISLAND_OPTIONS)) {
            editBlockIslandIndex = islandIdx.get();
        }

        ImGui.alignTextToFramePadding();
        ImGui.text("Color");
        ImGui.sameLine(labelW);
        int cpFlags = imgui.flag.ImGuiColorEditFlags.NoInputs
                    | imgui.flag.ImGuiColorEditFlags.NoLabel
                    | imgui.flag.ImGuiColorEditFlags.AlphaBar;
        ImGui.colorEdit4("##block_edit_color", editBlockColor, cpFlags);

        ImGui.spacing();
        ImGui.separator();
        ImGui.spacing();

        // Save/Cancel buttons — centered
        float btnW = 120;
        float totalW = btnW * 2 + 16;
        ImGui.setCursorPosX(ImGui.getCursorPosX() + (ImGui.getContentRegionAvailX() - totalW) / 2.0f);

        ImGui.pushStyleColor(ImGuiCol.Button, 0.30f, 0.30f, 0.30f, 0.50f);
        ImGui.pushStyleColor(ImGuiCol.ButtonHovered, 0.40f, 0.40f, 0.40f, 0.60f);
        ImGui.pushStyleColor(ImGuiCol.ButtonActive, 0.25f, 0.25f, 0.25f, 0.70f);
        if (ImGui.button("Cancel##block_edit_cancel", btnW, 0)) {
            blockEditingIndex = -1;
        }
        ImGui.popStyleColor(3);

        ImGui.sameLine(0, 16);

        ImGui.pushStyleColor(ImGuiCol.Button, GREEN[0], GREEN[1], GREEN[2], 0.50f);
        ImGui.pushStyleColor(ImGuiCol.ButtonHovered, GREEN[0], GREEN[1], GREEN[2], 0.70f);
        ImGui.pushStyleColor(ImGuiCol.ButtonActive, GREEN[0], GREEN[1], GREEN[2], 0.90f);
        if (ImGui.button("Save##block_edit_save", btnW, 0)) {
            saveEditedBlockEntry();
        }
        ImGui.popStyleColor(3);
    }

    /**
     * Sets the -2 "creating new" sentinel with an empty id, "Any" island and an opaque light green
     * colour.
     */
    private void beginBlockEditNew() {
        blockEditingIndex = -2;
        editBlockId.set("");
        editBlockIslandIndex = 0;
        // This default is a brighter green than the GREEN constant used for the block tab's
        // buttons.
        float[] green = {0.33f, 1.0f, 0.33f, 1.0f};
        System.arraycopy(green, 0, editBlockColor, 0, 4);
    }

    /**
     * Loads the block entry at index into the form buffers; a null id shows as empty.
     */
    private void beginBlockEditExisting(int index) {
        blockEditingIndex = index;
        HighlightConfig.BlockEntry entry = cfg.blockEntries.get(index);
        editBlockId.set(entry.blockId != null ? entry.blockId : "");
        // Uses the same island name lookup as custom entries, so an unmatched name loads as "Any".
        editBlockIslandIndex = findIslandIndex(entry.island);
        argbToFloats(entry.color, editBlockColor);
    }

    private void saveEditedBlockEntry() {
        HighlightConfig.BlockEntry entry;
        if (blockEditingIndex == -2) {
            entry = new HighlightConfig.BlockEntry();
        } else {
            entry = cfg.blockEntries.get(blockEditingIndex);
        }

        // The id is trimmed before the prefix check, so " minecraft:stone " is saved as "stone",
        // and a bare "minecraft:" ends up empty and so null.
        String id = editBlockId.get().trim();
        if (id.toLowerCase().startsWith("minecraft:")) {
            id = id.substring("minecraft:".length());
        }
        entry.blockId = id.isEmpty() ? null : id;
        entry.island = editBlockIslandIndex > 0 ? ISLAND_VALUES[editBlockIslandIndex].name() : null;
        entry.color = floatsToArgb(editBlockColor);

        // An empty id means the entry is not kept: an existing one is removed and a new one is
        // discarded.
        if (entry.blockId == null) {
            if (blockEditingIndex >= 0) {
                cfg.blockEntries.remove(blockEditingIndex);
            }
        } else if (blockEditingIndex == -2) {
            cfg.blockEntries.add(entry);
        }

        // Saves and rebuilds targets on every path, including removal, so the scanner never keeps
        // a deleted block.
        saveAndRescanBlocks();
        blockEditingIndex = -1;
    }

    /**
     * Save config and rebuild block target set so changes take effect immediately.
     */
    private void saveAndRescanBlocks() {
        // The save comes before rebuildTargets, so the rebuild runs after the new config has been
        // written.
        cfg.save();
        BlockEspScanner.rebuildTargets();
    }
}
