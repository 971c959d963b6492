/*
 * Shows an ImGui screen that lists NPCs from NpcCache, narrows them by a text query and an island
 * sidebar, and starts tracking or warping when a row is clicked; a second view submits NPC
 * suggestions. The constructor loads the cache once into uniqueNpcs, islandCounts and islandTabs,
 * and each frame renderImGui draws either the list view or the suggestion form depending on
 * showSuggestForm. Search edits and sidebar clicks both call applyFilters, which rebuilds
 * filteredNpcs from uniqueNpcs; renderNpcList reads only filteredNpcs. A row click passes the
 * positions NpcCache returns for that name and island to NpcFinder and closes the screen.
 */
package brinerix.bax.features.npc;

import imgui.ImDrawList;
import imgui.ImGui;
import imgui.ImVec4;
import imgui.flag.ImGuiCol;
import imgui.flag.ImGuiCond;
import imgui.flag.ImGuiHoveredFlags;
import imgui.flag.ImGuiSelectableFlags;
import imgui.flag.ImGuiStyleVar;
import imgui.flag.ImGuiWindowFlags;
import imgui.type.ImString;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import brinerix.bax.config.BaxTheme;
import brinerix.bax.data.HypixelData;
import brinerix.bax.data.Island;
import brinerix.bax.utils.BaxApiClient;
import brinerix.bax.utils.ChatUtils;
import brinerix.schimgui.screen.ImGuiScreen;

public class NpcFinderScreen extends ImGuiScreen {

    /**
     * Holds up to 128 bytes of query text; renderSearch compares it with lastSearch each frame so
     * filtering runs only when the text changes.
     */
    private final ImString searchBuffer = new ImString(128);
    private String lastSearch = "";
    /**
     * Null means the "All" tab; otherwise it holds an island name exactly as it appears in
     * islandTabs, and applyFilters compares it case-sensitively.
     */
    private String selectedIsland = null;

    private List<NpcData> allNpcs;
    /**
     * Sorted by island, then by name, with one entry per name and island pair; filteredNpcs may be
     * this same list when no filter is active, so neither list is modified in place.
     */
    private List<NpcData> uniqueNpcs;
    private List<NpcData> filteredNpcs;
    private List<String> islandTabs;
    private Map<String, Integer> islandCounts;

    private boolean showSuggestForm = false;
    private final ImString sugName = new ImString(64);
    private final ImString sugIsland = new ImString(64);
    private final ImString sugDesc = new ImString(128);
    private String suggestStatus = "";
    private boolean suggestPending = false;

    /**
     * Key of the row whose tooltip timer is running, built as name and island joined by a bar; an
     * empty string means no row is being timed.
     */
    private String lastHoveredId = "";
    private double hoverStartTime = 0;
    /**
     * Delay in seconds, compared against ImGui.getTime() differences.
     */
    private static final float TOOLTIP_DELAY = 0.3f;

    private static final float ROW_H       = 44f;
    private static final float ROW_PAD     = 14f;
    private static final float HOVER_ROUNDING = 0f;
    private static final float SIDEBAR_GAP  = 12f;
    private static final float CONTENT_PAD  = 16f;
    private static final float MIN_SIDEBAR_W = 130f;

    /**
     * Packed so red sits in the low byte, the order ImGui draw-list colours use: abgr(195, 65, 65,
     * 255) gives 0xFF4141C3.
     */
    private static final int COL_RED   = abgr(195, 65, 65, 255);
    private static final int COL_GREEN = abgr(80, 180, 80, 255);

    private static int abgr(int r, int g, int b, int a) {
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    /**
     * Converts a style colour's 0 to 1 float channels to bytes by truncation, so 1.0 becomes 255
     * and 0.5 becomes 127, then packs them like abgr.
     */
    private static int styleToAbgr(int imGuiCol) {
        ImVec4 c = ImGui.getStyle().getColor(imGuiCol);
        int r = (int)(c.x * 255) & 0xFF;
        int g = (int)(c.y * 255) & 0xFF;
        int b = (int)(c.z * 255) & 0xFF;
        int a = (int)(c.w * 255) & 0xFF;
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    /**
     * Same conversion as the single-argument version, but the style's alpha is replaced by the
     * given 0 to 255 value.
     */
    private static int styleToAbgr(int imGuiCol, int alpha) {
        ImVec4 c = ImGui.getStyle().getColor(imGuiCol);
        int r = (int)(c.x * 255) & 0xFF;
        int g = (int)(c.y * 255) & 0xFF;
        int b = (int)(c.z * 255) & 0xFF;
        return (alpha << 24) | (b << 16) | (g << 8) | r;
    }

    public NpcFinderScreen() {
        super(Component.literal("NPC Finder"));
        loadNpcData();
    }

    /**
     * Copies the cache so later changes to the cached list do not alter this screen; a null cache
     * yields an empty list and an empty sidebar.
     */
    private void loadNpcData() {
        List<NpcData> source = NpcCache.get();
        this.allNpcs = source != null ? new ArrayList<>(source) : new ArrayList<>();

        Set<String> seen = new LinkedHashSet<>();
        this.uniqueNpcs = new ArrayList<>();

        // Sorting by name first means that, among entries sharing a name and island, the one kept
        // is the first in that sorted order; List.sort is stable, so ties keep the cache's order.
        List<NpcData> sorted = new ArrayList<>(allNpcs);
        sorted.sort((a, b) -> a.name().compareToIgnoreCase(b.name()));

        for (NpcData npc : sorted) {
            // The key is case-sensitive, so names differing only in letter case on the same island
            // both survive.
            String key = npc.name() + "|" + npc.island();
            if (seen.add(key)) {
                uniqueNpcs.add(npc);
            }
        }

        // Re-sorting by island groups each island's NPCs together, which also fixes the order
        // islands first appear in below.
        uniqueNpcs.sort((a, b) -> {
            int cmp = a.island().compareToIgnoreCase(b.island());
            if (cmp != 0) return cmp;
            return a.name().compareToIgnoreCase(b.name());
        });

        this.filteredNpcs = uniqueNpcs;

        // LinkedHashMap keeps insertion order, so islandTabs comes out in the same
        // case-insensitive alphabetical order as the sorted list.
        islandCounts = new LinkedHashMap<>();
        for (NpcData npc : uniqueNpcs) {
            islandCounts.merge(npc.island(), 1, Integer::sum);
        }
        islandTabs = new ArrayList<>(islandCounts.keySet());
    }

    @Override
    protected void renderImGui() {
        BaxTheme.apply();

        // The window is 55% by 72% of the display and centred, for example 1056 by 777.6 at (432,
        // 151.2) on a 1920 by 1080 display; ImGuiCond.Always reapplies this every frame.
        float dw = ImGui.getIO().getDisplaySizeX();
        float dh = ImGui.getIO().getDisplaySizeY();
        float ww = dw * 0.55f;
        float wh = dh * 0.72f;
        ImGui.setNextWindowPos((dw - ww) / 2, (dh - wh) / 2, ImGuiCond.Always);
        ImGui.setNextWindowSize(ww, wh, ImGuiCond.Always);

        int flags = ImGuiWindowFlags.NoTitleBar | ImGuiWindowFlags.NoResize | ImGuiWindowFlags.NoMove
                | ImGuiWindowFlags.NoScrollbar | ImGuiWindowFlags.NoScrollWithMouse | ImGuiWindowFlags.NoCollapse;
        if (ImGui.begin("NPC Finder", flags)) {
            if (showSuggestForm) {
                renderSuggestForm();
            } else {
                renderHeader();
                renderSearch();
                ImGui.spacing();
                renderMainContent();
            }
        }
        // ImGui requires end after every begin, even when begin returns false because the window
        // is hidden.
        ImGui.end();
    }

    private void renderHeader() {
        ImGui.text("NPC Finder");

        String sugLabel = "Suggest";
        float sugBtnW = ImGui.calcTextSize(sugLabel).x + ImGui.getStyle().getFramePaddingX() * 2;
        // Offsetting sameLine by the remaining width minus the button width right-aligns the
        // button; smallButton's width is the text plus horizontal frame padding on both sides.
        ImGui.sameLine(ImGui.getContentRegionAvailX() + ImGui.getCursorPosX() - sugBtnW);
        if (ImGui.smallButton(sugLabel)) {
            showSuggestForm = true;
            sugName.set("");
            sugIsland.set("");
            sugDesc.set("");
            suggestStatus = "";
            // Prefills the island field with the player's current island when it is known, leaving
            // it blank for null or UNKNOWN.
            Island current = HypixelData.getCurrentIsland();
            if (current != null && current != Island.UNKNOWN) {
                sugIsland.set(current.getDisplayName());
            }
        }

        ImGui.spacing();
        drawSubtleSeparator();
        ImGui.spacing();
        ImGui.spacing();
    }

    private void renderSearch() {
        // A width of -1 stretches the field to the right edge of the window.
        ImGui.setNextItemWidth(-1);
        ImGui.inputTextWithHint("##search", "\uf002  Search NPCs...", searchBuffer);

        String current = searchBuffer.get();
        if (!current.equals(lastSearch)) {
            lastSearch = current;
            applyFilters();
        }
    }

    private void renderMainContent() {
        float availH = ImGui.getContentRegionAvailY();

        // Starts from the width of the total count, since the "All" row shows that number, then
        // widens to the largest island count.
        float maxCountW = ImGui.calcTextSize(String.valueOf(uniqueNpcs.size())).x;
        for (int cnt : islandCounts.values()) {
            float cw = ImGui.calcTextSize(String.valueOf(cnt)).x;
            if (cw > maxCountW) maxCountW = cw;
        }

        float sidebarW = 0;
        for (String island : islandTabs) {
            float tw = ImGui.calcTextSize(island).x;
            if (tw > sidebarW) sidebarW = tw;
        }
        float padX = ImGui.getStyle().getFramePaddingX();
        float winPadX = ImGui.getStyle().getWindowPaddingX();
        // For example, a widest island name of 80, frame padding 4, window padding 8 and count
        // width 14 give 80 + 8 + 16 + 14 + 20 = 138; narrower results are raised to MIN_SIDEBAR_W.
        sidebarW += padX * 2 + winPadX * 2 + maxCountW + 20;
        sidebarW = Math.max(sidebarW, MIN_SIDEBAR_W);
        ImGui.beginChild("##sidebar", sidebarW, availH, true);
        ImGui.spacing();
        ImGui.spacing();
        renderSidebarItem("All", null, uniqueNpcs.size());
        ImGui.spacing();
        for (int i = 0; i < islandTabs.size(); i++) {
            String island = islandTabs.get(i);
            int count = islandCounts.getOrDefault(island, 0);
            renderSidebarItem(island, island, count);
            if (i < islandTabs.size() - 1) ImGui.spacing();
        }
        ImGui.spacing();
        ImGui.endChild();

        ImGui.sameLine(0, SIDEBAR_GAP);

        // A width of 0 lets the content child take whatever width remains after the sidebar and
        // gap.
        ImGui.beginChild("##content", 0, availH, true);
        renderNpcList();
        ImGui.endChild();
    }

    private void renderSidebarItem(String label, String island, int count) {
        // Objects.equals lets the "All" row, which passes a null island, match a null
        // selectedIsland.
        boolean isSelected = Objects.equals(selectedIsland, island);

        if (isSelected) {
            ImVec4 ac = ImGui.getStyle().getColor(ImGuiCol.ButtonActive);
            ImGui.pushStyleColor(ImGuiCol.Button, ac.x, ac.y, ac.z, 0.6f);
            ImGui.pushStyleColor(ImGuiCol.ButtonHovered, ac.x, ac.y, ac.z, 0.7f);
        } else {
            ImGui.pushStyleColor(ImGuiCol.Button, 0f, 0f, 0f, 0f);
            ImGui.pushStyleColor(ImGuiCol.ButtonHovered, 0.5f, 0.5f, 0.5f, 0.15f);
        }

        // The position and size are read before the button is drawn so the count can be painted
        // inside the button's right edge afterwards.
        float btnW = ImGui.getContentRegionAvailX();
        float bx = ImGui.getCursorScreenPosX();
        float by = ImGui.getCursorScreenPosY();
        float btnH = ImGui.getFrameHeight();

        String id = island != null ? island : "all";
        // The text after the double hash gives each button a distinct ID while only the label is
        // displayed.
        if (ImGui.button(label + "##sb_" + id, btnW, 0)) {
            selectedIsland = island;
            applyFilters();
        }

        ImDrawList dl = ImGui.getWindowDrawList();
        String countStr = String.valueOf(count);
        float countW = ImGui.calcTextSize(countStr).x;
        float pad = ImGui.getStyle().getFramePaddingX();
        int countCol = isSelected ? styleToAbgr(ImGuiCol.Text) : styleToAbgr(ImGuiCol.TextDisabled);
        dl.addText(bx + btnW - countW - pad, by + (btnH - ImGui.getTextLineHeight()) / 2f, countCol, countStr);

        // Both branches above push exactly two colours, so this single pop always balances them.
        ImGui.popStyleColor(2);
    }

    private void renderNpcList() {
        if (filteredNpcs.isEmpty()) {
            ImGui.spacing();
            ImGui.spacing();
            // An empty list with an empty query means the cache had nothing for this tab;
            // otherwise the query is quoted back.
            String msg = searchBuffer.get().isEmpty()
                    ? "No NPCs available."
                    : "No results for \"" + searchBuffer.get() + "\"";
            float tw = ImGui.calcTextSize(msg).x;
            float availW = ImGui.getContentRegionAvailX();
            ImGui.setCursorPosX(ImGui.getCursorPosX() + (availW - tw) / 2);
            ImGui.textDisabled(msg);
            return;
        }

        // Zero spacing makes each row exactly ROW_H tall with no gap, so the separator drawn at
        // rowBot sits directly between rows; it is popped after the loop.
        ImGui.pushStyleVar(ImGuiStyleVar.ItemSpacing, 0f, 0f);

        ImDrawList dl = ImGui.getWindowDrawList();
        float regionW = ImGui.getContentRegionAvailX();
        float textH = ImGui.getTextLineHeight();
        int colText    = styleToAbgr(ImGuiCol.Text);
        int colTextDim = styleToAbgr(ImGuiCol.TextDisabled);
        int colHover   = styleToAbgr(ImGuiCol.FrameBg);
        int colSep     = styleToAbgr(ImGuiCol.Border, 64);
        ImVec4 headerAc = ImGui.getStyle().getColor(ImGuiCol.HeaderActive);
        // The top byte 0x19 is alpha 25 of 255, about 10%, laid over HeaderActive's red, green and
        // blue.
        int colHoverAccent = 0x19000000
                | ((int)(headerAc.z * 255) & 0xFF) << 16
                | ((int)(headerAc.y * 255) & 0xFF) << 8
                | ((int)(headerAc.x * 255) & 0xFF);

        for (int i = 0; i < filteredNpcs.size(); i++) {
            NpcData npc = filteredNpcs.get(i);
            float cx = ImGui.getCursorScreenPosX();
            float cy = ImGui.getCursorScreenPosY();

            // The selectable's own highlight colours are made transparent so only the hand-drawn
            // hover fill below shows.
            ImGui.pushStyleColor(ImGuiCol.Header, 0f, 0f, 0f, 0f);
            ImGui.pushStyleColor(ImGuiCol.HeaderHovered, 0f, 0f, 0f, 0f);
            ImGui.pushStyleColor(ImGuiCol.HeaderActive, 0f, 0f, 0f, 0f);

            // The row index in the ID keeps rows with equal names from sharing an ID.
            boolean clicked = ImGui.selectable("##r" + i, false,
                    ImGuiSelectableFlags.SpanAllColumns, regionW, ROW_H);
            boolean hovered = ImGui.isItemHovered();
            ImGui.popStyleColor(3);

            float rowTop = cy;
            float rowBot = cy + ROW_H;
            float textY = rowTop + (ROW_H - textH) / 2;

            if (hovered) {
                dl.addRectFilled(cx, rowTop, cx + regionW, rowBot, colHover, HOVER_ROUNDING);
                dl.addRectFilled(cx, rowTop, cx + regionW, rowBot, colHoverAccent, HOVER_ROUNDING);
            }

            dl.addText(cx + ROW_PAD, textY, colText, npc.name());

            // Inside an island tab every row has the same island, so the right-hand text shows the
            // description instead, skipped when it is empty or just "NPC".
            if (selectedIsland != null) {
                String desc = npc.description();
                if (desc != null && !desc.isEmpty() && !desc.equals("NPC")) {
                    float dw = ImGui.calcTextSize(desc).x;
                    dl.addText(cx + regionW - dw - ROW_PAD, textY, colTextDim, desc);
                }
            } else {
                // In the "All" tab the right-hand text names the island, or shows red "No coords"
                // for entries with no position.
                if (npc.hasPosition()) {
                    String island = npc.island();
                    float iw = ImGui.calcTextSize(island).x;
                    dl.addText(cx + regionW - iw - ROW_PAD, textY, colTextDim, island);
                } else {
                    String noC = "No coords";
                    float ncW = ImGui.calcTextSize(noC).x;
                    dl.addText(cx + regionW - ncW - ROW_PAD, textY, COL_RED, noC);
                }
            }

            if (i < filteredNpcs.size() - 1) {
                dl.addLine(cx + ROW_PAD, rowBot, cx + regionW - ROW_PAD, rowBot, colSep);
            }

            if (hovered) {
                String npcId = npc.name() + "|" + npc.island();
                // The start time resets only when a different row becomes hovered, so the tooltip
                // appears after the pointer has rested on one row for TOOLTIP_DELAY seconds.
                if (!npcId.equals(lastHoveredId)) {
                    lastHoveredId = npcId;
                    hoverStartTime = ImGui.getTime();
                }
                if (ImGui.getTime() - hoverStartTime >= TOOLTIP_DELAY) {
                    ImGui.beginTooltip();
                    // Wraps tooltip text at 20 times the font size.
                    ImGui.pushTextWrapPos(ImGui.getFontSize() * 20);
                    ImVec4 ac = ImGui.getStyle().getColor(ImGuiCol.HeaderActive);
                    ImGui.textColored(ac.x, ac.y, ac.z, 1f, npc.name());
                    ImVec4 dim = ImGui.getStyle().getColor(ImGuiCol.TextDisabled);
                    ImGui.textColored(dim.x, dim.y, dim.z, 1f, npc.description());
                    if (npc.hasPosition()) {
                        ImGui.spacing();
                        ImGui.textColored(dim.x, dim.y, dim.z, 0.7f,
                                "\uf061 Click to warp to " + npc.island());
                    } else {
                        ImGui.spacing();
                        ImGui.textColored(0.76f, 0.25f, 0.25f, 1f, "No coordinates available");
                    }
                    ImGui.popTextWrapPos();
                    ImGui.endTooltip();
                }
            }

            // The click is handled after the row is drawn; handleNpcClick closes the screen, but
            // the remaining rows of this frame still render.
            if (clicked) {
                handleNpcClick(npc);
            }
        }

        ImGui.popStyleVar();

        // Clearing the key when the list window and its children are not hovered makes returning
        // to the same row restart the delay.
        if (!lastHoveredId.isEmpty()) {
            boolean anyHovered = ImGui.isWindowHovered(ImGuiHoveredFlags.ChildWindows);
            if (!anyHovered) {
                lastHoveredId = "";
            }
        }
    }

    private void renderSuggestForm() {
        ImGui.text("Suggest NPC");
        String backLabel = "Back";
        float backBtnW = ImGui.calcTextSize(backLabel).x + ImGui.getStyle().getFramePaddingX() * 2;
        ImGui.sameLine(ImGui.getContentRegionAvailX() + ImGui.getCursorPosX() - backBtnW);
        if (ImGui.smallButton(backLabel)) {
            showSuggestForm = false;
        }

        ImGui.spacing();
        drawSubtleSeparator();
        ImGui.spacing();
        ImGui.spacing();

        ImGui.textDisabled("NPC NAME");
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        ImGui.inputTextWithHint("##sugName", "e.g. Banker", sugName);

        ImGui.spacing();
        drawSubtleSeparator();
        ImGui.spacing();

        ImGui.textDisabled("ISLAND");
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        ImGui.inputTextWithHint("##sugIsland", "e.g. Hub", sugIsland);

        ImGui.spacing();
        drawSubtleSeparator();
        ImGui.spacing();

        ImGui.textDisabled("DESCRIPTION (OPTIONAL)");
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        ImGui.inputTextWithHint("##sugDesc", "e.g. Sells items", sugDesc);

        ImGui.spacing();
        drawSubtleSeparator();
        ImGui.spacing();

        Minecraft mc = Minecraft.getInstance();
        // Without a player the coordinates fall back to 0, 0, 0.
        double px = mc.player != null ? mc.player.getX() : 0;
        double py = mc.player != null ? mc.player.getY() : 0;
        double pz = mc.player != null ? mc.player.getZ() : 0;
        ImGui.textDisabled(String.format("COORDINATES (YOUR POSITION): %.1f, %.1f, %.1f", px, py, pz));

        ImGui.spacing();
        ImGui.spacing();

        // Name and island must be non-blank, and only one request may be in flight at a time.
        boolean canSubmit = !sugName.get().trim().isEmpty()
                && !sugIsland.get().trim().isEmpty()
                && !suggestPending;

        // The greyed colours only make the button look disabled; the click itself is ignored by
        // the canSubmit check below.
        if (!canSubmit) {
            ImGui.pushStyleColor(ImGuiCol.Button, 0.15f, 0.15f, 0.15f, 0.5f);
            ImGui.pushStyleColor(ImGuiCol.ButtonHovered, 0.15f, 0.15f, 0.15f, 0.5f);
            ImGui.pushStyleColor(ImGuiCol.ButtonActive, 0.15f, 0.15f, 0.15f, 0.5f);
        }

        // ImGui.button is called first so the button is drawn whatever canSubmit is; the check
        // after it decides whether the click counts.
        if (ImGui.button("Submit Suggestion") && canSubmit) {
            suggestPending = true;
            suggestStatus = "Submitting...";
            final String name = sugName.get().trim();
            final String island = sugIsland.get().trim();
            final String desc = sugDesc.get().trim();
            // The request runs off the render thread and hands its result back to it, so the
            // status, pending flag and buffers are written only where frames read them; px, py and
            // pz are the position captured on the frame the button was pressed.
            Thread.startVirtualThread(() -> {
                boolean ok = BaxApiClient.suggestNpc(name, island, desc, px, py, pz);
                Minecraft.getInstance().execute(() -> {
                    suggestPending = false;
                    if (ok) {
                        suggestStatus = "Suggestion submitted!";
                        // The island field is kept after success, so several NPCs on one island
                        // can be suggested in a row.
                        sugName.set("");
                        sugDesc.set("");
                    } else {
                        suggestStatus = "Failed to submit. Try again.";
                    }
                });
            });
        }

        // Uses the canSubmit computed before the click, so the pop matches the push even though
        // suggestPending changes within this frame.
        if (!canSubmit) {
            ImGui.popStyleColor(3);
        }

        if (!suggestStatus.isEmpty()) {
            ImGui.spacing();
            // The colour is chosen by substring: "Suggestion submitted!" shows green, "Failed to
            // submit. Try again." red, and "Submitting..." matches neither and is drawn dimmed.
            if (suggestStatus.contains("submitted")) {
                ImGui.textColored(0.31f, 0.71f, 0.31f, 1f, suggestStatus);
            } else if (suggestStatus.contains("Failed")) {
                ImGui.textColored(0.76f, 0.25f, 0.25f, 1f, suggestStatus);
            } else {
                ImGui.textDisabled(suggestStatus);
            }
        }
    }

    /**
     * Draws a separator in the border colour at 25% alpha, restoring the previous separator colour
     * afterwards.
     */
    private void drawSubtleSeparator() {
        ImVec4 border = ImGui.getStyle().getColor(ImGuiCol.Border);
        ImGui.pushStyleColor(ImGuiCol.Separator, border.x, border.y, border.z, 0.25f);
        ImGui.separator();
        ImGui.popStyleColor();
    }

    private void handleNpcClick(NpcData npc) {
        if (!npc.hasPosition()) {
            // The section sign with c is Minecraft's formatting code for red text.
            ChatUtils.modMessage("\u00a7cNo coordinates available for " + npc.name());
            return;
        }

        // Deduplication kept one row per name and island, so this fetches all positions stored for
        // that pair and NpcFinder receives them as targets.
        List<NpcData> positions = NpcCache.getPositions(npc.name(), npc.island());
        NpcFinder.setTargets(positions);

        // Pluralises by count: one position gives " (1 location)", three give " (3 locations)".
        String suffix = " (" + positions.size() + " location" + (positions.size() > 1 ? "s" : "") + ")";
        // On the NPC's island the targets are just tracked; elsewhere the player is also sent a
        // warp command built from the NPC's warp value.
        if (NpcFinder.isOnTargetIsland(npc)) {
            ChatUtils.modMessage("Tracking " + npc.name() + suffix);
        } else {
            ChatUtils.sendCommand("warp " + npc.warpCommand());
            ChatUtils.modMessage("Warping to " + npc.name() + " on " + npc.island() + suffix);
        }

        onClose();
    }

    private void applyFilters() {
        // Trimming and lower-casing make "  BANK " match names such as "Banker".
        String query = searchBuffer.get().trim().toLowerCase();

        List<NpcData> base;
        if (query.isEmpty()) {
            base = uniqueNpcs;
        } else {
            base = new ArrayList<>();
            for (NpcData npc : uniqueNpcs) {
                // A query matches if it appears anywhere in the name, island or description,
                // ignoring case.
                if (npc.name().toLowerCase().contains(query)
                        || npc.island().toLowerCase().contains(query)
                        || npc.description().toLowerCase().contains(query)) {
                    base.add(npc);
                }
            }
        }

        // The island filter is applied after the text filter; for example, "bank" with Hub
        // selected keeps only Hub NPCs whose name, island or description contains "bank".
        if (selectedIsland != null) {
            List<NpcData> filtered = new ArrayList<>();
            for (NpcData npc : base) {
                if (npc.island().equals(selectedIsland)) {
                    filtered.add(npc);
                }
            }
            filteredNpcs = filtered;
        } else {
            filteredNpcs = base;
        }
    }
}
