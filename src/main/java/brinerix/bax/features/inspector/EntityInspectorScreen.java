/*
 * Shows a full-screen ImGui inspector with two tabs: nearby loaded entities, or inventory items
 * plus an optional container snapshot. The two static entry points write one-shot pending fields
 * and then open a new screen; the constructor reads those fields, picks the tab and selection, and
 * resets them. Each frame, renderImGui draws the header (tabs, pause, close, search) and then the
 * body. The body builds the current row list for the active tab and passes it to both the sidebar
 * and the properties pane. Selection is held as an entity netId or a numeric item id, so it
 * survives the lists being rebuilt each frame, and pausing swaps the live entity list for a
 * snapshot with cached properties.
 */
package brinerix.bax.features.inspector;

import imgui.ImGui;
import imgui.flag.ImGuiCol;
import imgui.flag.ImGuiCond;
import imgui.flag.ImGuiWindowFlags;
import imgui.type.ImString;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

import brinerix.bax.config.BaxTheme;
import brinerix.bax.utils.McClient;
import brinerix.bax.utils.StringUtils;
import brinerix.schimgui.SchImGuiClient;
import brinerix.schimgui.screen.ImGuiScreen;

/**
 * A two-mode viewer for both world entities and items.
 *
 * <p>One window, with an "Entities | Inventory" tab switch in the header. The tab decides
 * whether the sidebar lists nearby entities (dot + name + distance, armor stands in a
 * separate section) or inventory items (counts, each listed once); the main pane shows
 * the properties for the current selection.
 * "Pause" (entity tab) freezes a full snapshot — names, distances and property text —
 * including entities that later despawn.</p>
 *
 * <p>The row list is rebuilt from the loaded entities each frame while live; heavy property
 * building runs only for the open entity while live, or once per entity when pausing.</p>
 */
public class EntityInspectorScreen extends ImGuiScreen {

    /**
     * Values of the tab field; the header buttons set it, and renderBody uses it to pick which
     * list and panes to draw.
     */
    private static final int TAB_ENTITIES = 0;
    private static final int TAB_INVENTORY = 1;

    /**
     * The sidebar is never narrower than this. The handle width is the hit area of the invisible
     * drag button between the panes.
     */
    private static final float SIDEBAR_MIN_W = 170f;
    private static final float SIDEBAR_HANDLE_W = 6f;

    // Pre-converted ImGui colours (computed once)
    private static final int DOT_PLAYER = InspectorRenderer.argbToU32(0xFF55FFFF);
    private static final int DOT_STAND = InspectorRenderer.argbToU32(0xFF7A7F95);
    private static final int DOT_ITEM = InspectorRenderer.argbToU32(0xFFF1FA8C);
    private static final int DOT_MOB = InspectorRenderer.argbToU32(0xFFFF6B6B);
    private static final int DOT_OTHER = InspectorRenderer.argbToU32(0xFFBD93F9);
    private static final int DIST_NEAR = InspectorRenderer.argbToU32(0xFF50FA7B);
    private static final int DIST_MID = InspectorRenderer.argbToU32(0xFFFFB86C);
    private static final int DIST_FAR = InspectorRenderer.argbToU32(0xFF6272A4);
    private static final int SEP_LINE = InspectorRenderer.argbToU32(0x33FFFFFF);
    private static final int STATUS_LIVE = InspectorRenderer.argbToU32(0xFF50FA7B);
    private static final int STATUS_PAUSE = InspectorRenderer.argbToU32(0xFFFFB86C);

    /**
     * Declared in the same order as the sidebar sections, and each ItemRow carries one of these so
     * renderInventorySidebar can bucket it.
     */
    private enum ItemGroup { PINNED, CONTAINER, HOTBAR, INVENTORY }

    /**
     * Shared by both tabs; 64 is the buffer capacity, and filter() strips padding NULs before
     * matching.
     */
    private final ImString search = new ImString(64);
    private int tab = TAB_ENTITIES;
    /** Resizable sidebar width; negative until the first layout. */
    private float sidebarWidth = -1f;
    /**
     * Stays true while the handle is held, so the resize cursor and accent grip persist even when
     * the mouse leaves the thin handle.
     */
    private boolean sidebarResizing = false;
    /** Selection by entity netId — survives live re-polling. */
    private int selectedNetId = -1;
    /** Paused = frozen snapshot of rows+properties; only used from the entity tab. */
    private boolean paused = false;
    /**
     * Non-null only while paused; togglePause always sets or clears it together with paused.
     */
    private List<Row> snapshot = null;

    // Hovered inventory item — slot -100, a screen container — item list indices -1000-i.
    private static final int SLOT_PINNED = -100;
    /**
     * Item ids: non-negative ids are indices into the player's non-equipment list, -100 is the
     * pinned item, and container list index i becomes -1000 - i (index 3 gives -1003, and
     * renderItemProps recovers 3 as -1000 - (-1003)).
     */
    private static final int CONTAINER_BASE = -1000;
    /**
     * -1 matches no row, so the properties pane shows its hint until something is clicked.
     */
    private int selectedSlot = -1;
    private ItemStack pinnedItem = ItemStack.EMPTY;
    private String containerTitle = "";
    private List<ItemStack> containerItems = List.of();
    private List<Integer> containerSlotIndices = List.of();

    // One-shot hand-off from the entry points.
    private static int pendingEntityNetId = -1;
    /**
     * Static so the entry points can pass data into the constructor; they are consumed and reset
     * there, so a screen built later starts from defaults.
     */
    private static ItemStack pendingItem = ItemStack.EMPTY;
    private static String pendingContainerTitle = "";
    private static List<ItemStack> pendingContainerItems = List.of();
    private static List<Integer> pendingContainerSlotIndices = List.of();

    /**
     * Chooses the starting state in priority order: container data (or a hovered item with a
     * title) opens the Inventory tab; otherwise a pending netId preselects that entity; otherwise
     * a lone hovered item is pinned; otherwise it stays on the Entities tab with nothing selected.
     */
    public EntityInspectorScreen() {
        super(Component.literal("Entity Inspector"));

        boolean hasContainer = pendingContainerItems != null && !pendingContainerItems.isEmpty();
        boolean hasItem = pendingItem != null && !pendingItem.isEmpty();
        if (hasContainer || hasItem && !pendingContainerTitle.isEmpty()) { // Inventory tab: inventory + maybe a container
            tab = TAB_INVENTORY;
            containerTitle = pendingContainerTitle;
            containerItems = pendingContainerItems == null ? List.of() : pendingContainerItems;
            containerSlotIndices = pendingContainerSlotIndices;
            // The pinned row has id SLOT_PINNED, so setting selectedSlot to it selects that row in
            // the sidebar.
            if (hasItem) {                    // hovered item is pinned first
                pinnedItem = pendingItem;
                selectedSlot = SLOT_PINNED;
            } else if (hasContainer) {        // container open, nothing hovered: focus its first row
                // CONTAINER_BASE is the id that currentItems gives container list index 0.
                selectedSlot = CONTAINER_BASE;
            }
        } else if (pendingEntityNetId >= 0) { // Entity tab, that entity preselected
            tab = TAB_ENTITIES;
            selectedNetId = pendingEntityNetId;
        } else if (hasItem) {                 // Inventory tab, only the hovered item
            tab = TAB_INVENTORY;
            pinnedItem = pendingItem;
            selectedSlot = SLOT_PINNED;
        }
        // Clears every pending field so the next construction does not reuse this hand-off.
        pendingEntityNetId = -1;
        pendingItem = ItemStack.EMPTY;
        pendingContainerTitle = "";
        pendingContainerItems = List.of();
        pendingContainerSlotIndices = List.of();
    }

    /** Entry point: open the inspector with an entity preselected. */
    public static void openWithEntity(int netId) {
        // Leaves the container fields alone; the last constructor call already reset them, so the
        // constructor's entity branch is reached.
        pendingEntityNetId = netId;
        pendingItem = ItemStack.EMPTY;
        McClient.showScreen(new EntityInspectorScreen());
    }

    /**
     * Entry point: opens the inspector from an inventory/container screen, with the
     * container listed plus the hovered item pinned at top.
     *
     * @param hovered item under the cursor (null or {@link ItemStack#EMPTY} for none)
     */
    public static void openFromContainer(AbstractContainerScreen<?> screen, ItemStack hovered) {
        // Two parallel lists built in the same order: the copied stack, and the menu slot index
        // used later for the "slot N" subtitle.
        List<ItemStack> items = new ArrayList<>();
        List<Integer> slotIndices = new ArrayList<>();
        String title = "";
        // Any failure while reading the screen is swallowed; whatever was collected so far is
        // still handed off, and the inspector opens anyway.
        try {
            title = StringUtils.noColorCodes(screen.getTitle().getString()).trim();
            LocalPlayer player = McClient.player();
            // Without a player nothing is skipped, so the player's own slots would also land in
            // the container list.
            Inventory playerInv = player != null ? player.getInventory() : null;
            for (Slot s : screen.getMenu().slots) {
                // Skip the player's own inventory/hotbar slots — they're listed in the
                // Inventory section. The container listing should only show the block/UI
                // side of the open screen.
                if (playerInv != null && s.container == playerInv) continue;
                ItemStack st = s.getItem();
                if (st != null && !st.isEmpty()) {
                    // Copies are stored so the listing keeps its contents after the container
                    // screen is replaced.
                    items.add(st.copy());
                    slotIndices.add(s.index);
                }
            }
        } catch (Throwable ignored) {
        }
        pendingContainerTitle = title;
        pendingContainerItems = items;
        pendingContainerSlotIndices = slotIndices;
        // A null hovered item becomes EMPTY, which the constructor's isEmpty checks treat as no
        // item.
        pendingItem = hovered == null ? ItemStack.EMPTY : hovered.copy();
        pendingEntityNetId = -1;
        // The constructor runs here and consumes the pending fields set just above.
        McClient.showScreen(new EntityInspectorScreen());      // replaces the container screen
    }

    /**
     * Returning true marks the event handled, so typed characters are dropped instead of reaching
     * other handlers before ImGui is ready.
     */
    @Override
    public boolean charTyped(CharacterEvent event) {
        // Swallow input while ImGui isn't initialized.
        if (!SchImGuiClient.isInitialized()) return true;
        return super.charTyped(event);
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        // Esc always closes the inspector.
        if (input.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        if (!SchImGuiClient.isInitialized()) return true;
        return super.keyPressed(input);
    }

    @Override
    public boolean keyReleased(KeyEvent input) {
        if (!SchImGuiClient.isInitialized()) return true;
        return super.keyReleased(input);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (!SchImGuiClient.isInitialized()) return true;
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    protected void renderImGui() {
        // Applied every frame before any widget so the theme colours are in effect for the whole
        // window.
        BaxTheme.apply();

        float dw = ImGui.getIO().getDisplaySizeX();
        float dh = ImGui.getIO().getDisplaySizeY();
        // ImGuiCond.Always re-pins position and size each frame, so the window tracks display
        // resizes and stays fixed together with the NoMove/NoResize flags.
        ImGui.setNextWindowPos(0, 0, ImGuiCond.Always);
        ImGui.setNextWindowSize(dw, dh, ImGuiCond.Always);

        int flags = ImGuiWindowFlags.NoTitleBar
                | ImGuiWindowFlags.NoMove
                | ImGuiWindowFlags.NoResize
                | ImGuiWindowFlags.NoCollapse
                | ImGuiWindowFlags.NoScrollbar
                | ImGuiWindowFlags.NoScrollWithMouse
                | ImGuiWindowFlags.NoBringToFrontOnFocus;
        // ImGui needs end() after every begin(), whatever begin returned, so it sits in finally
        // and also runs on the early return or if drawing throws.
        boolean open = ImGui.begin("##bax_inspector", flags);
        try {
            if (!open) return;
            renderHeader();
            renderBody();
        } finally {
            ImGui.end();
        }
    }

    private void renderHeader() {
        // Title
        ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_ACCENT);
        ImGui.textUnformatted("\uF06E  INSPECTOR");
        ImGui.popStyleColor();
        // Puts the tab buttons on the title line with an 18 px gap.
        ImGui.sameLine(0, 18);

        // Mode tabs — they decide whether the sidebar lists entities or items
        if (tabButton("\uF03A Entities", tab == TAB_ENTITIES)) tab = TAB_ENTITIES;
        ImGui.sameLine();
        if (tabButton("\uF187 Inventory", tab == TAB_INVENTORY)) tab = TAB_INVENTORY;

        // The value is captured before the button can call togglePause, so the colour pushes and
        // the matching popStyleColor(3) use the same flag within this frame.
        boolean wasPaused = paused;  // Pause only meaningful for the live entity tab

        // Right-aligned close + pause
        boolean showPause = tab == TAB_ENTITIES;
        String closeLabel = "\uF00D Close";
        String pauseLabel = wasPaused ? "Resume" : "Pause";
        float fp = ImGui.getStyle().getFramePaddingX();
        float wp = ImGui.getStyle().getWindowPaddingX();
        float closeW = ImGui.calcTextSize(closeLabel).x + fp * 2f;
        // The right-hand group is placed by subtracting the close and pause widths (each label
        // plus frame padding on both sides, pause plus a fixed 8 px) from the window width minus
        // padding.
        float pauseW = showPause ? ImGui.calcTextSize(pauseLabel).x + fp * 2f + 8f : 0f;
        ImGui.sameLine(ImGui.getWindowWidth() - wp - closeW - pauseW);

        if (showPause) {
            // Status dot + labelled pause button
            ImGui.pushStyleColor(ImGuiCol.Text, wasPaused ? STATUS_PAUSE : STATUS_LIVE);
            ImGui.textUnformatted(wasPaused ? "● " : "● ");
            ImGui.popStyleColor();
            ImGui.sameLine(0, 0);
            if (wasPaused) {
                ImGui.pushStyleColor(ImGuiCol.Button, InspectorRenderer.argbToU32(0xFF7A4A1E));
                ImGui.pushStyleColor(ImGuiCol.ButtonHovered, InspectorRenderer.argbToU32(0xFF9A5E26));
                ImGui.pushStyleColor(ImGuiCol.ButtonActive, InspectorRenderer.argbToU32(0xFF633F1A));
            }
            if (ImGui.button(pauseLabel)) togglePause();
            if (wasPaused) ImGui.popStyleColor(3);
            ImGui.sameLine();
        }
        if (ImGui.button(closeLabel)) onClose();

        // Search — full width
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        // Fills the rest of the line; the buffer is read through filter() by whichever sidebar is
        // drawn.
        ImGui.inputTextWithHint("##inspector_search", "\uF002  Search...", search);

        // Accent bar under the search field
        float x = ImGui.getCursorScreenPosX();
        float w = ImGui.getContentRegionAvailX();
        float y = ImGui.getCursorScreenPosY() + 3f;
        // A 2 px accent line drawn at the cursor; the dummy after it reserves the space so the
        // body starts below it.
        ImGui.getWindowDrawList().addLine(x, y, x + w, y, BaxTheme.COL_ACCENT, 2f);
        ImGui.dummy(0, 8);
    }

    /** Filled-style tab button: the active tab gets the accent. */
    private boolean tabButton(String label, boolean active) {
        // The accent colour is pushed only around the active button and popped right after it, so
        // the push/pop count stays balanced.
        if (active) {
            ImGui.pushStyleColor(ImGuiCol.Button, BaxTheme.COL_ACCENT);
            boolean r = ImGui.button(label);
            ImGui.popStyleColor();
            return r;
        }
        return ImGui.button(label);
    }

    private void renderBody() {
        float bodyH = ImGui.getContentRegionAvailY();
        float dw = ImGui.getIO().getDisplaySizeX();
        // First layout: 22% of the display width, clamped to 170–360 (1920 px gives 422, so 360;
        // 600 px gives 132, so 170).
        if (sidebarWidth < 0f) sidebarWidth = Math.max(SIDEBAR_MIN_W, Math.min(360f, dw * 0.22f));
        // Clamped again each frame to at most 60% of the display, so shrinking the window narrows
        // the sidebar. The outer max means 170 still wins on very small displays.
        sidebarWidth = Math.max(SIDEBAR_MIN_W, Math.min(dw * 0.6f, sidebarWidth));

        ImGui.beginChild("##side", sidebarWidth, bodyH, true);
        if (tab == TAB_ENTITIES) {
            // The sidebar and the properties pane each call currentRows, so while live the entity
            // list is polled once for each pane.
            renderEntitySidebar(currentRows());
        } else {
            renderInventorySidebar(currentItems());
        }
        ImGui.endChild();
        // Zero spacing places the resize handle flush against the sidebar, and then the props pane
        // flush against the handle.
        ImGui.sameLine(0, 0);

        renderResizeHandle(bodyH);
        ImGui.sameLine(0, 0);

        // The props pane takes whatever width is left after the sidebar and handle.
        ImGui.beginChild("##props", ImGui.getContentRegionAvailX(), bodyH, true);
        if (tab == TAB_ENTITIES) {
            renderEntityProps(currentRows());
        } else {
            renderItemProps(currentItems());
        }
        ImGui.endChild();
    }

    /** Thin draggable separator between the two panes; dragging it resizes the sidebar. */
    private void renderResizeHandle(float bodyH) {
        // The invisible button supplies the hit area; ImGui reports it active while the mouse is
        // held after pressing on it, even when dragged away.
        ImGui.invisibleButton("##side_resize", SIDEBAR_HANDLE_W, bodyH);
        boolean hovered = ImGui.isItemHovered();
        boolean active = ImGui.isItemActive();
        if (hovered || active || sidebarResizing) ImGui.setMouseCursor(imgui.flag.ImGuiMouseCursor.ResizeEW);
        if (active) {
            sidebarResizing = true;
            float mouseX = ImGui.getIO().getMousePosX();
            // The new width is the mouse x minus the window's left content edge, clamped to the
            // same bounds as renderBody.
            float windowLeft = ImGui.getWindowPosX() + ImGui.getStyle().getWindowPaddingX();
            sidebarWidth = Math.max(SIDEBAR_MIN_W,
                    Math.min(ImGui.getIO().getDisplaySizeX() * 0.6f, mouseX - windowLeft));
        } else {
            sidebarResizing = false;
        }
        // Grip line: subtle at rest, accent while hovered/dragging
        float hx = ImGui.getItemRectMinX() + SIDEBAR_HANDLE_W / 2f;
        ImGui.getWindowDrawList().addLine(hx, ImGui.getItemRectMinY() + 6,
                hx, ImGui.getItemRectMaxY() - 6,
                hovered || sidebarResizing ? BaxTheme.COL_ACCENT : SEP_LINE, hovered || sidebarResizing ? 2f : 1f);
    }

    // ---------- Entity tab ----------

    /** Rows to display this frame: the frozen snapshot while paused, a fresh poll while live. */
    private List<Row> currentRows() {
        // Falls back to a live poll if paused is set without a snapshot.
        return paused && snapshot != null ? snapshot : buildRows(false);
    }

    private void renderEntitySidebar(List<Row> rows) {
        String filter = filter();
        List<Row> entities = new ArrayList<>();
        List<Row> stands = new ArrayList<>();
        for (Row r : rows) {
            // The filter matches either the display name or the registry type path.
            if (!matches(filter, r.name, r.type)) continue;
            (r.armorStand ? stands : entities).add(r);
        }
        // Sorted nearest first; rows with unknown distance (-1) sort to the top.
        entities.sort(Comparator.comparingDouble(Row::distance));
        stands.sort(Comparator.comparingDouble(Row::distance));

        sectionHeader("ENTITIES (" + entities.size() + ")", BaxTheme.COL_ACCENT);
        for (Row r : entities) {
            // The "e" prefix keeps these ImGui ids apart from the inventory rows' "i" ids.
            // Selection is stored by netId, so it stays on the entity after re-sorting.
            if (row("e" + r.netId, r.name, fmtDist(r.distance), r.color, distColor(r.distance), r.netId == selectedNetId))
                selectedNetId = r.netId;
        }

        ImGui.dummy(0, 10);
        // Armor stands are drawn under their own heading, after the other entities.
        sectionHeader("ARMOR STANDS (" + stands.size() + ")", SEP_LINE);
        for (Row r : stands) {
            if (row("e" + r.netId, r.name, fmtDist(r.distance), r.color, distColor(r.distance), r.netId == selectedNetId))
                selectedNetId = r.netId;
        }
    }

    private void renderEntityProps(List<Row> rows) {
        Row sel = null;
        // If the selected entity is no longer in the list (despawned while live, or filtered out
        // by a snapshot), sel stays null and the hint is shown.
        for (Row r : rows) if (r.netId == selectedNetId) { sel = r; break; }
        if (sel == null) {
            hint("Select an entity to inspect");
            return;
        }
        propHeader(sel.name, sel.type + "   ·   " + fmtDist(sel.distance) + (paused ? "   ·   cached" : ""));

        // Cached sections from a pause snapshot come first. Otherwise sections are rebuilt every
        // frame from the live entity while it is alive, and null leads to the message below.
        List<InspectorSection> sections = sel.cached != null ? sel.cached
                : sel.entity != null && sel.entity.isAlive() ? EntityInspector.build(sel.entity, true) : null;
        if (sections == null) {
            ImGui.pushStyleColor(ImGuiCol.Text, STATUS_PAUSE);
            ImGui.textWrapped("This entity is no longer loaded. Pause earlier to keep its data.");
            ImGui.popStyleColor();
            return;
        }
        InspectorRenderer.renderSections(sections, "ent");
    }

    private void togglePause() {
        // Resuming discards the snapshot, so the next frame polls live again.
        if (paused) {
            paused = false;
            snapshot = null;
            return;
        }
        // The snapshot is built with full property sections for every entity before paused flips,
        // so currentRows never sees paused without a snapshot.
        snapshot = buildRows(true);
        paused = true;
    }

    /**
     * One row per loaded entity. With cache=true the heavy EntityInspector.build runs for each of
     * them, which is why only togglePause passes true.
     */
    private List<Row> buildRows(boolean cache) {
        List<Row> out = new ArrayList<>();
        ClientLevel level = McClient.level();
        if (level == null) return out;
        LocalPlayer player = McClient.player();
        for (Entity e : level.entitiesForRendering()) {
            try {
                String type = "";
                try {
                    // A failed registry lookup leaves the type empty, so the row still lists and
                    // can still match on its name.
                    type = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath();
                } catch (Exception ignored) {
                }
                // With no player the distance is -1, which fmtDist shows as blank and distColor
                // paints as far.
                float dist = player != null ? e.distanceTo(player) : -1f;
                List<InspectorSection> cached = cache ? EntityInspector.build(e, true) : null;
                out.add(new Row(EntityInspector.summaryTitle(e), type, dist,
                        e instanceof ArmorStand, e.getId(), e, cached, colorFor(e)));
            } catch (Throwable t) {
                // An entity that throws even building its row — keep it listed, raw.
                out.add(new Row("<" + e.getClass().getSimpleName() + ">", "", -1f,
                        e instanceof ArmorStand, e.getId(), e, cache ? List.of() : null, DOT_OTHER));
            }
        }
        return out;
    }

    // ---------- Inventory tab ----------

    /** Every inventory stack once: hovered item pinned, then open container, hotbar, inventory. */
    private List<ItemRow> currentItems() {
        // Built in sidebar order: pinned, container, then the player's non-equipment stacks, with
        // empty stacks skipped throughout.
        List<ItemRow> out = new ArrayList<>();
        if (pinnedItem != null && !pinnedItem.isEmpty()) {
            out.add(new ItemRow(StringUtils.noColorCodes(pinnedItem.getHoverName().getString()),
                    pinnedItem.getCount(), SLOT_PINNED, ItemGroup.PINNED, pinnedItem));
        }
        for (int i = 0; i < containerItems.size(); i++) {
            ItemStack stack = containerItems.get(i);
            if (stack == null || stack.isEmpty()) continue;
            out.add(new ItemRow(StringUtils.noColorCodes(stack.getHoverName().getString()),
                    stack.getCount(), CONTAINER_BASE - i, ItemGroup.CONTAINER, stack));
        }
        LocalPlayer p = McClient.player();
        if (p != null) {
            // Indices 0–8 of this list are the hotbar. The index doubles as the row id, so the
            // subtitle reads "slot N".
            NonNullList<ItemStack> items = p.getInventory().getNonEquipmentItems();
            for (int i = 0; i < items.size(); i++) {
                ItemStack stack = items.get(i);
                if (stack == null || stack.isEmpty()) continue;
                out.add(new ItemRow(StringUtils.noColorCodes(stack.getHoverName().getString()),
                        stack.getCount(), i, i < 9 ? ItemGroup.HOTBAR : ItemGroup.INVENTORY, stack));
            }
        }
        return out;
    }

    private void renderInventorySidebar(List<ItemRow> items) {
        String filter = filter();
        List<ItemRow> pinned = new ArrayList<>();
        List<ItemRow> container = new ArrayList<>();
        List<ItemRow> hotbar = new ArrayList<>();
        List<ItemRow> main = new ArrayList<>();
        for (ItemRow it : items) {
            // Items have no type string, so only the name is matched.
            if (!matches(filter, it.name, "")) continue;
            switch (it.group) {
                case PINNED -> pinned.add(it);
                case CONTAINER -> container.add(it);
                case HOTBAR -> hotbar.add(it);
                case INVENTORY -> main.add(it);
            }
        }

        if (!pinned.isEmpty()) {
            sectionHeader("PINNED", BaxTheme.COL_ACCENT);
            for (ItemRow it : pinned) renderItemRow(it);
            ImGui.dummy(0, 10);
        }
        // Tests the unfiltered containerItems, so the container heading stays (with a 0 count)
        // when the search hides all of its rows.
        if (!containerItems.isEmpty()) {
            String label = containerTitle.isEmpty() ? "CONTAINER" : containerTitle.toUpperCase();
            sectionHeader(label + " (" + container.size() + ")", BaxTheme.COL_ACCENT);
            for (ItemRow it : container) renderItemRow(it);
            ImGui.dummy(0, 10);
        }
        // Hotbar and inventory headings are always drawn, even when empty.
        sectionHeader("HOTBAR (" + hotbar.size() + ")", BaxTheme.COL_ACCENT);
        for (ItemRow it : hotbar) renderItemRow(it);
        ImGui.dummy(0, 10);
        sectionHeader("INVENTORY (" + main.size() + ")", SEP_LINE);
        for (ItemRow it : main) renderItemRow(it);
    }

    private void renderItemRow(ItemRow it) {
        // Counts appear only for stacks of more than one.
        String right = it.count > 1 ? "x" + it.count : "";
        if (row("i" + it.id, it.name, right, DOT_ITEM, BaxTheme.COL_TEXT_DIM, it.id == selectedSlot))
            selectedSlot = it.id;
    }

    private void renderItemProps(List<ItemRow> items) {
        ItemRow sel = null;
        for (ItemRow it : items) if (it.id == selectedSlot) { sel = it; break; }
        if (sel == null) {
            hint("Select an item to inspect");
            return;
        }
        String subtitle = switch (sel.group) {
            case PINNED -> "pinned";
            case CONTAINER -> {
                // Turns the id back into the list index (id -1002 gives 2) and looks up the menu
                // slot. An index out of range falls back to the word "container".
                int listIdx = CONTAINER_BASE - sel.id;
                String slotPart = listIdx >= 0 && listIdx < containerSlotIndices.size()
                        ? "slot " + containerSlotIndices.get(listIdx) : "container";
                yield containerTitle.isEmpty() ? slotPart : containerTitle + "   ·   " + slotPart;
            }
            case HOTBAR, INVENTORY -> "slot " + sel.id;
        };
        // The count is added to the subtitle for stacks, e.g. "slot 4   ·   x16".
        if (sel.count > 1) subtitle += "   ·   x" + sel.count;
        propHeader(sel.name, subtitle);
        // Item sections are rebuilt every frame from the stored stack; nothing is cached on this
        // tab.
        InspectorRenderer.renderSections(ItemInspector.build(sel.stack, true), "item");
    }

    // ---------- Shared sidebar rows / headers ----------

    /**
     * A sidebar row: a full-width {@code selectable} (hit area + hover highlight)
     * with a coloured bar, a truncated left label and an aligned right column.
     *
     * @return true when clicked this frame
     */
    private boolean row(String uid, String name, String right, int barColor, int rightColor, boolean selected) {
        // Captured before the selectable so the label and right column can be placed relative to
        // the row's start with sameLine.
        float startX = ImGui.getCursorPosX();
        float w = ImGui.getContentRegionAvailX();
        // The "##" prefix gives the selectable an id with no visible text; the label is drawn over
        // it afterwards.
        boolean clicked = ImGui.selectable("##" + uid, selected);
        boolean hov = ImGui.isItemHovered();

        // Colour bar — brighter on hover/selection
        float minX = ImGui.getItemRectMinX();
        float minY = ImGui.getItemRectMinY();
        float maxY = ImGui.getItemRectMaxY();
        // Idle rows use the dimmed bar colour; hovered or selected rows use the full colour.
        int bar = selected || hov ? barColor : dim(barColor);
        ImGui.getWindowDrawList().addRectFilled(minX, minY + 1f, minX + 2.5f, maxY - 1f, bar);

        // Left label (truncated so it never collides with the right column)
        ImGui.sameLine(startX + 10f);
        ImGui.pushStyleColor(ImGuiCol.Text, selected ? BaxTheme.COL_TEXT : BaxTheme.COL_TEXT);
        // Limits the label to 32 characters, so long names do not run into the right column.
        ImGui.textUnformatted(trunc(name, 32));
        ImGui.popStyleColor();

        // Right-aligned column
        if (right != null && !right.isEmpty()) {
            float rw = ImGui.calcTextSize(right).x;
            // Right-aligns the text: row start plus available width minus text width, less 2 px.
            ImGui.sameLine(startX + w - rw - 2f);
            ImGui.pushStyleColor(ImGuiCol.Text, rightColor);
            ImGui.textUnformatted(right);
            ImGui.popStyleColor();
        }
        return clicked;
    }

    private void sectionHeader(String text, int underline) {
        ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_TEXT_DIM);
        ImGui.textUnformatted(text);
        ImGui.popStyleColor();
        float x = ImGui.getCursorScreenPosX();
        float w = ImGui.getContentRegionAvailX();
        float y = ImGui.getCursorScreenPosY() + 1f;
        // A 1 px underline across the full width, then a 4 px gap before the rows.
        ImGui.getWindowDrawList().addLine(x, y, x + w, y, underline, 1f);
        ImGui.dummy(0, 4);
    }

    private void propHeader(String name, String subtitle) {
        ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_ACCENT);
        ImGui.textUnformatted(name);
        ImGui.popStyleColor();
        ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_TEXT_DIM);
        ImGui.textUnformatted(subtitle);
        ImGui.popStyleColor();
        ImGui.spacing();
        ImGui.separator();
        ImGui.spacing();
    }

    private void hint(String text) {
        // Pushes the text about 40% down the remaining height and centres it horizontally.
        ImGui.dummy(0, ImGui.getContentRegionAvailY() * 0.4f);
        ImGui.pushStyleColor(ImGuiCol.Text, BaxTheme.COL_TEXT_DIM);
        float tw = ImGui.calcTextSize(text).x;
        ImGui.setCursorPosX((ImGui.getWindowWidth() - tw) / 2f);
        ImGui.textUnformatted(text);
        ImGui.popStyleColor();
    }

    // ---------- Row model ----------

    /** One entity row. {@code entity} may be stale while paused — it is not used then. */
    private record Row(String name, String type, float distance, boolean armorStand,
                       int netId, Entity entity, List<InspectorSection> cached, int color) {
    }

    /** One inventory row. */
    private record ItemRow(String name, int count, int id, ItemGroup group, ItemStack stack) {
    }

    // ---------- Helpers ----------

    private String filter() {
        // The fixed-size ImString buffer can carry NUL characters, so they are removed before
        // trimming and lower-casing.
        return search.get().replace("\0", "").trim().toLowerCase();
    }

    /**
     * An empty filter matches every row; otherwise it is a case-insensitive substring test on name
     * or type.
     */
    private static boolean matches(String filter, String name, String type) {
        return filter.isEmpty()
                || name.toLowerCase().contains(filter)
                || type.toLowerCase().contains(filter);
    }

    /** ~40% alpha bar colour for idle rows. */
    private static int dim(int u32) {
        // Keeps the low 24 colour bits and forces the top byte to 0x66 (102 of 255).
        return (u32 & 0x00FFFFFF) | 0x66000000;
    }

    private static int colorFor(Entity e) {
        // Order matters: players and armor stands are also LivingEntity, so they must be tested
        // before the mob case.
        if (e instanceof Player) return DOT_PLAYER;
        if (e instanceof ArmorStand) return DOT_STAND;
        if (e instanceof ItemEntity) return DOT_ITEM;
        if (e instanceof LivingEntity) return DOT_MOB;
        return DOT_OTHER;
    }

    private static int distColor(float d) {
        // Negative means unknown and is shown as far. For example, 5 is near, 20 is mid and 40 is
        // far.
        if (d < 0f) return DIST_FAR;
        if (d < 12f) return DIST_NEAR;
        if (d < 32f) return DIST_MID;
        return DIST_FAR;
    }

    private static String fmtDist(float d) {
        if (d < 0f) return "";
        // One decimal under 10 m, whole metres above (7.24 gives "7.2m", 45.6 gives "46m");
        // negative distances show nothing.
        return d < 10f ? String.format("%.1fm", d) : String.format("%.0fm", d);
    }

    private static String trunc(String s, int max) {
        // Long strings keep max-1 characters plus an ellipsis, so a 40-character name becomes 31
        // characters followed by "…", 32 in total.
        return s.length() <= max ? s : s.substring(0, max - 1) + "…";
    }
}
