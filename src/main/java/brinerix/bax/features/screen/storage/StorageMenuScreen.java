/*
 * Turns a chest menu into a storage overlay once the menu looks fully loaded: all nine slots 9–17
 * and all eighteen slots 27–44 must hold items. It then records each page's icon and the unlocked
 * ender chest and backpack numbers in StoragePageCache, hides the real slots and draws pages from
 * cached contents instead. The overlay is either a scrolling grid of scaled page thumbnails or a
 * compact three-row page selector, chosen by BaxClient.config.storage.isFancy(). A search bar
 * above it filters every cached item into a results panel. Render and click paths each rebuild the
 * same geometry from shared layout fields, and clicks act by sending chat commands.
 */
package brinerix.bax.features.screen.storage;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;
import org.lwjgl.glfw.GLFW;

import brinerix.bax.BaxClient;
import brinerix.bax.config.BaxConfig;
import brinerix.bax.features.screen.CustomHandledScreen;
import brinerix.bax.utils.ChatUtils;
import brinerix.bax.utils.McClient;
import brinerix.bax.utils.StringUtils;
import brinerix.bax.utils.render.ItemRenderUtils;

/**
 * Behaves as a plain chest screen until overlayMode turns on; every render, click and scroll path
 * checks that flag first.
 */
public class StorageMenuScreen extends CustomHandledScreen {
    /**
     * Refreshed on every init before super.init(); scanForAvailablePages takes its slot total from
     * rows * 9.
     */
    private int rows;
    /**
     * Only switchToOverlayMode sets this, and nothing clears it, so once the overlay is on it
     * stays on for this screen instance.
     */
    private boolean overlayMode = false;

    /**
     * setupOverlayLayout runs again on every init, for example after a resize, so this flag keeps
     * the Fabric scroll listener from being registered twice.
     */
    private boolean scrollHandlerRegistered = false;

    /**
     * Filled from StoragePageCache.getKnownPages() in setupOverlayLayout; search walks this list,
     * while the fancy grid uses sortedPages, a copy rebuilt every fancy frame.
     */
    private List<StoragePageId> pages;
    private List<StoragePageId> sortedPages;

    private int searchBarX;
    private int searchBarY;
    private int searchBarW;

    /**
     * Ratio of thumbnail width to the 170px reference page; mouse positions are divided by it to
     * map back onto slots.
     */
    private float thumbScale;

    private int thumbW, thumbH;

    private int gridCols;
    private int gridX, gridY, gridW, gridH;

    /**
     * Cleared at the start of each overlay frame and set by whichever hover check matches, so a
     * tooltip shows only while something is hovered.
     */
    private List<Component> activeTooltip = null;
    private int tooltipX, tooltipY, tooltipW, tooltipH;

    /**
     * searchCursorPos is a char index from 0 to searchText.length(); every edit keeps it in that
     * range so the substring calls stay valid.
     */
    private String searchText = "";
    private int searchCursorPos = 0;
    private boolean searchFocused = false;
    /**
     * Time of the last edit or cursor move; the blink phase is measured from it, so the cursor is
     * visible right after typing.
     */
    private long searchCursorBlink = 0;

    @SuppressWarnings("unused")
    private StoragePageId hoveredThumbId = null;

    /**
     * The wheel moves the target and the offset eases toward it, giving smooth scrolling; the
     * search panel keeps its own pair so the two views scroll independently.
     */
    private float scrollOffset = 0;
        private float scrollTarget = 0;

    private float searchScrollOffset = 0;
        private float searchScrollTarget = 0;

    /**
     * slotIndex is the item's index in the cached page array, passed on so the opened page can
     * highlight that slot.
     */
    private record SearchHit(ItemStack stack, StoragePageId sourcePageId, int slotIndex) {}
    private List<SearchHit> searchResults = new ArrayList<>();

    private static final String EDIT_LABEL = "Edit";
    private int editBtnX, editBtnY, editBtnW, editBtnH;

    public StorageMenuScreen(ChestMenu handler, Inventory playerInv, Component title) {
        super(handler, playerInv, title);
    }

    @Override
    protected void init() {
        // rows is set before super.init() runs, so it is already current during the superclass
        // setup.
        this.rows = getContainerRows();
        super.init();
        // On re-init (a resize) the overlay keeps running but its geometry depends on width and
        // height, so the layout is rebuilt.
        if (overlayMode) setupOverlayLayout();
    }

    @Override
    protected void onInventoryChanged() {
        // Detection runs only until the overlay is on; later inventory updates do not rescan
        // pages.
        if (overlayMode) return;

        int totalSlots = getContainerSlotCount();

        int ecFilled = 0;
        // The bound against totalSlots keeps a smaller chest from reading past its slots; such a
        // chest can never reach nine and eighteen filled slots, so it stays a plain chest.
        for (int slot = 9; slot <= 17 && slot < totalSlots; slot++) {
            if (!getSlotStack(slot).isEmpty()) ecFilled++;
        }

        int bpFilled = 0;
        for (int slot = 27; slot <= 44 && slot < totalSlots; slot++) {
            if (!getSlotStack(slot).isEmpty()) bpFilled++;
        }

        // Both counts must be full, meaning every ender chest slot and every backpack slot holds
        // an item, before the scan and the switch happen.
        if (ecFilled >= 9 && bpFilled >= 18) {
            scanForAvailablePages();
            switchToOverlayMode();
        }
    }

    private void scanForAvailablePages() {
        // Slot layout: row 2 (slots 9–17) maps to ender chest pages 1–9 and rows 4–5 (slots 27–44)
        // map to backpacks 1–18.
        int totalSlots = rows * 9;

        List<Integer> unlockedEc = new ArrayList<>();
        for (int slot = 9; slot <= 17 && slot < totalSlots; slot++) {
            // Example: slot 12 gives page 12 - 9 + 1 = 4.
            int pageNum = slot - 9 + 1;
            ItemStack stack = getSlotStack(slot);
            if (!stack.isEmpty()) {
                String name = StringUtils.noColorCodes(stack.getHoverName().getString()).trim();
                StoragePageId ecId = new StoragePageId(StoragePageId.Type.ENDER_CHEST, pageNum);
                // The icon is stored for every non-empty slot, locked or not; only names that pass
                // isUnlockedByName are added to the unlocked list.
                StoragePageCache.setPageIcon(ecId, stack);
                if (isUnlockedByName(name)) {
                    unlockedEc.add(pageNum);
                }
            }
        }

        List<Integer> unlockedBp = new ArrayList<>();
        for (int slot = 27; slot <= 44 && slot < totalSlots; slot++) {
            // Example: slot 30 gives backpack 30 - 27 + 1 = 4.
            int bpNum = slot - 27 + 1;
            ItemStack stack = getSlotStack(slot);
            if (!stack.isEmpty()) {
                String name = StringUtils.noColorCodes(stack.getHoverName().getString()).trim();
                StoragePageId bpId = new StoragePageId(StoragePageId.Type.BACKPACK, bpNum);
                StoragePageCache.setPageIcon(bpId, stack);
                if (isUnlockedByName(name)) {
                    unlockedBp.add(bpNum);
                }
            }
        }

        // The cache is loaded first, and the unlocked lists read from this menu are written
        // afterward.
        StoragePageCache.loadIfNeeded();
        StoragePageCache.setEcPages(unlockedEc);
        StoragePageCache.setBpSlots(unlockedBp);
    }

    /**
     * Works on names already stripped of color codes and trimmed. Only names that start with
     * "Ender Chest Page" or "Backpack Slot" count as unlocked; an empty name or any other text
     * counts as locked.
     */
    private boolean isUnlockedByName(String name) {
        if (name.isEmpty()) return false;
        if (name.startsWith("Ender Chest Page")) return true;
        if (name.startsWith("Backpack Slot") && !name.startsWith("Empty Backpack Slot")) return true;
        return false;
    }

    private void switchToOverlayMode() {
        // The flag is set before layout so the scroll listener registered inside
        // setupOverlayLayout is already active.
        overlayMode = true;
        hideSlots();
        setupOverlayLayout();
    }

    private void setupOverlayLayout() {
        pages = StoragePageCache.getKnownPages();
        buildSortedPages();

        // 170 by 98 is the unscaled page size that thumbnails shrink from: 4px padding, nine 18px
        // slots and 4px padding across, and five rows (5 * 18 + 8 = 98) down.
        int pageW = 170;
        int pageH = 98;
        int available = width - 20;
        // Clamped to at least one column so the divisions below never divide by zero when no pages
        // are known; the maximum comes from StorageConstants.GRID_MAX_COLS.
        gridCols = Math.min(StorageConstants.GRID_MAX_COLS, Math.max(1, sortedPages.size()));
        int totalGap = (gridCols - 1) * 4;
        // Example: width 420 with 3 columns gives available 400 and gaps 8, so thumbW is 130,
        // thumbScale about 0.765, thumbH (int)(98 * 0.765) = 74, gridW 3 * 134 - 4 = 398 and gridX
        // 11.
        thumbW = (available - totalGap) / gridCols;
        thumbScale = (float) thumbW / pageW;
        thumbH = (int) (pageH * thumbScale);
        gridW = gridCols * (thumbW + 4) - 4;
        gridX = (width - gridW) / 2;

        int searchH = 22;
        // The grid starts below a 10px top margin plus the 22px search row, at y 32; gridH runs to
        // 4px above the bottom.
        gridY = 10 + searchH;
        gridH = height - gridY - 4;

        updateBounds(width, height);
        hideSlots();

        // The Fabric beforeMouseScroll listener ignores wheel input until overlayMode is on. Each
        // notch moves 30px, and scrolling up (positive vAmount) lowers the target. The page grid
        // is clamped here, while the search target is clamped later in renderSearchResults, once
        // the result count is known.
        if (!scrollHandlerRegistered) {
            scrollHandlerRegistered = true;
            ScreenMouseEvents.beforeMouseScroll(this).register((screen, mouseX, mouseY, hAmount, vAmount) -> {
                if (!overlayMode) return;
                if (!searchText.isEmpty()) {
                    searchScrollTarget -= (float)(vAmount * 30);
                } else {
                    scrollTarget -= (float)(vAmount * 30);
                    clampScroll();
                }
            });
        }
    }

    private void buildSortedPages() {
        // A separate list, so reordering sortedPages never touches pages, which search iterates.
        sortedPages = new ArrayList<>(pages);
    }

    /**
     * Uses the same content height formula as renderGridOverview: thumbnail rows of thumbH + 4
     * plus 28px. Example: 9 ender chests and 18 backpacks with 3 columns give 3 + 6 rows; with
     * thumbH 74 that is 9 * 78 + 28 = 730, so if gridH is 200 the scroll stops at 530.
     */
    private void clampScroll() {
        StorageRenderUtils.SplitPages split = StorageRenderUtils.splitByType(sortedPages);
        int ecRows = (int) Math.ceil((double) split.ec().size() / gridCols);
        int bpRows = (int) Math.ceil((double) split.bp().size() / gridCols);
        int contentH = (ecRows + bpRows) * (thumbH + 4) + 28;
        float maxScroll = Math.max(0, contentH - gridH);
        scrollTarget = Math.max(0, Math.min(scrollTarget, maxScroll));
    }

    @Override
    public void extractContents(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // Each frame the offset moves 30% of the remaining distance, scaled by delta, and snaps
        // once within 1px so it does not creep forever. Example: target 100 from 0 with delta 1
        // moves to 30, then 51, then 65.7.
        if (!overlayMode) return;

        float diff = scrollTarget - scrollOffset;
        if (Math.abs(diff) < 1f) scrollOffset = scrollTarget;
        else scrollOffset += diff * 0.3f * delta;
    }

    /**
     * Fixed width of the compact column, also used for the hover preview and as the search panel's
     * reference width in compact mode.
     */
    private int compactColW() {
        return 170; 
    }

    /**
     * Centers a block of the 22px header (16px bar plus 6px gap) and the 62px selector vertically,
     * never above y 4. Example: height 240 gives (240 - 84) / 2 = 78.
     */
    private int compactStackTop() {
        int pageSelectorH = 62;
        int stackH = 22 + pageSelectorH;
        return Math.max(4, (height - stackH) / 2);
    }

    /**
     * Called from both rendering and clicking, so the Edit button and search bar hit areas always
     * match where they were drawn. Fancy mode stretches the header across the grid; compact mode
     * centers it on the 170px column. The bar takes whatever width is left after the button and a
     * 4px gap.
     */
    private void updateHeaderLayout() {
        editBtnW = font.width(EDIT_LABEL) + 8;
        editBtnH = 16;
        if (BaxClient.config.storage.isFancy()) {
            searchBarX = gridX;
            searchBarY = 10;
            searchBarW = gridW - editBtnW - 4;
            editBtnX = gridX + gridW - editBtnW;
        } else {
            int colW = compactColW();
            searchBarX = (width - colW) / 2;
            searchBarY = compactStackTop();
            searchBarW = colW - editBtnW - 4;
            editBtnX = searchBarX + colW - editBtnW;
        }
        editBtnY = searchBarY;
    }

    private void renderEditButton(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        boolean hovered = mouseX >= editBtnX && mouseX < editBtnX + editBtnW
                && mouseY >= editBtnY && mouseY < editBtnY + editBtnH;
        context.fill(editBtnX, editBtnY, editBtnX + editBtnW, editBtnY + editBtnH,
                hovered ? 0xFF16171A : 0xFF212429);
        StorageRenderUtils.drawBorder(context, editBtnX, editBtnY, editBtnW, editBtnH,
                hovered ? 0xFF5B8DEF : 0xFF34383F);
        // (editBtnH - 9) / 2 + 1 puts a 9px text line roughly centered in the 16px button, 4px
        // from the top.
        context.text(font, EDIT_LABEL, editBtnX + 4, editBtnY + (editBtnH - 9) / 2 + 1, 0xFFE7E9EC, false);
    }

    @Override
    protected void renderCustomContent(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        if (!overlayMode) return;

        // The header is drawn before the empty-pages return, so the search bar and Edit button
        // stay usable even with no known pages.
        updateHeaderLayout();
        renderSearchBar(context, mouseX, mouseY);
        renderEditButton(context, mouseX, mouseY);

        if (pages.isEmpty()) return;

        activeTooltip = null;

        // A non-empty query replaces both page views with the results panel.
        if (!searchText.isEmpty()) {
            renderSearchResults(context, mouseX, mouseY);
        } else if (BaxClient.config.storage.isFancy()) {
            buildSortedPages();
            renderGridOverview(context, mouseX, mouseY);
        } else {
            renderCompactOverview(context, mouseX, mouseY);
        }

        // The tooltip is drawn after all content so it sits on top. The vanilla style hands lines
        // to the game's tooltip for the next frame; the custom style sizes and places its own box
        // from a point shifted 12px right and 4px up from the cursor.
        if (activeTooltip != null) {
            if (BaxClient.config.storage.tooltipStyle == BaxConfig.Storage.TooltipStyle.VANILLA) {
                context.setComponentTooltipForNextFrame(font, activeTooltip, mouseX, mouseY);
            } else {
                computeTooltipBounds(activeTooltip, mouseX + 12, mouseY - 4);
                renderTooltipBox(context, activeTooltip);
            }
        }
    }

    /**
     * The selector is 62px tall: 4px padding plus three 18px rows plus 4px. Row 0 holds up to nine
     * ender chest pages and rows 1–2 up to eighteen backpacks. All 27 slot frames are drawn even
     * when pages are missing, and the pages come straight from StoragePageCache rather than from
     * pages.
     */
    private void renderCompactOverview(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        int compactPageW = compactColW();
        int pageSelectorH = 62;
        int psX = (width - compactPageW) / 2;
        int psY = compactStackTop() + 16 + 6;

        context.fill(psX, psY, psX + compactPageW, psY + pageSelectorH, 0xFF16171A);
        StorageRenderUtils.drawBorder(context, psX, psY, compactPageW, pageSelectorH, 0xFF34383F);

        // Centers the 162px slot strip in the 170px panel, a 4px inset.
        int slotsStartX = psX + (compactPageW - (9 * 18)) / 2;
        int slotsStartY = psY + 4;

        List<StoragePageId> allKnown = StoragePageCache.getKnownPages();
        StorageRenderUtils.SplitPages split = StorageRenderUtils.splitByType(allKnown);
        List<StoragePageId> ecPages = split.ec();
        List<StoragePageId> bpPages = split.bp();

        StoragePageId hoveredPage = null;

        for (int i = 0; i < 9; i++) {
            // The +1 places the 16px item inside its 18px slot frame, and the hover box covers the
            // same 16px square.
            int sx = slotsStartX + i * 18 + 1;
            int sy = slotsStartY + 1;
            boolean hasPage = i < ecPages.size();
            boolean hovered = hasPage && mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16;
            drawVanillaSlot(context, sx, sy);
            if (hasPage) {
                ItemStack icon = StoragePageCache.getPageIcon(ecPages.get(i));
                if (!icon.isEmpty()) {
                    ItemRenderUtils.renderItem(context, icon, sx, sy);
                    context.itemDecorations(font, icon, sx, sy);
                }
                if (hovered) {
                    context.fill(sx + 1, sy + 1, sx + 15, sy + 15, 0x40FFFFFF);
                    hoveredPage = ecPages.get(i);
                }
            }
        }

        // Backpacks fill two rows under the ender chests; example: i = 10 gives column 1 on row 2.
        for (int i = 0; i < 18; i++) {
            int col = i % 9;
            int row = i / 9 + 1;
            int sx = slotsStartX + col * 18 + 1;
            int sy = slotsStartY + row * 18 + 1;
            boolean hasPage = i < bpPages.size();
            boolean hovered = hasPage && mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16;
            drawVanillaSlot(context, sx, sy);
            if (hasPage) {
                ItemStack icon = StoragePageCache.getPageIcon(bpPages.get(i));
                if (!icon.isEmpty()) {
                    ItemRenderUtils.renderItem(context, icon, sx, sy);
                    context.itemDecorations(font, icon, sx, sy);
                }
                if (hovered) {
                    context.fill(sx + 1, sy + 1, sx + 15, sy + 15, 0x40FFFFFF);
                    hoveredPage = bpPages.get(i);
                }
            }
        }

        // The preview is drawn after both loops so it covers the slots beneath it.
        if (hoveredPage != null) {
            renderSelectorPreview(context, hoveredPage, compactPageW, mouseX, mouseY);
        }
    }

    /**
     * Draws a full-size copy of the hovered page next to the cursor: 12px to the right, flipped to
     * the left if it would cross the right 4px margin, then clamped to at least 4px from the left
     * and top. Example: width 400, mouse x 300 and width 170 give 312 + 170 > 396, so x becomes
     * 300 - 12 - 170 = 118. Nothing is drawn for pages with no cached items.
     */
    private void renderSelectorPreview(GuiGraphicsExtractor context, StoragePageId pageId, int panelW,
            int mouseX, int mouseY) {
        StoragePageCache.CachedPage cached = StoragePageCache.get(pageId);
        if (cached == null || cached.items() == null) return;

        int slotSize = StorageConstants.SLOT_SIZE;
        int pagePadding = StorageConstants.PADDING;
        int previewRows = cached.rows();
        int previewH = previewRows * slotSize + pagePadding * 2;

        int gap = 12;
        int px = mouseX + gap;
        if (px + panelW > width - 4) px = mouseX - gap - panelW;
        px = Math.max(4, px);
        int py = mouseY - 4;
        if (py + previewH > height - 4) py = height - 4 - previewH;
        py = Math.max(4, py);

        drawVanillaPanel(context, px, py, panelW, previewH);

        for (int row = 0; row < previewRows; row++) {
            for (int col = 0; col < 9; col++) {
                int sx = px + pagePadding + col * slotSize + 1;
                int sy = py + pagePadding + row * slotSize + 1;
                drawVanillaSlot(context, sx, sy);
            }
        }

        ScreenRectangle scissor = context.scissorStack.peek();
        // The pose is copied so later push/pop calls on the context do not change the transform
        // captured for the picture-in-picture item render, which also takes the current scissor
        // rectangle.
        Matrix3x2f pose = new Matrix3x2f(context.pose());
        StoragePreviewRenderState state =
            new StoragePreviewRenderState(
                cached.items(), cached.rows(), 9, 1.0f, pose, scissor,
                px, py, px + panelW, py + previewH);
        context.guiRenderState.addPicturesInPictureState(state);

        ItemStack[] items = cached.items();
        // Only counts above one are written, as text right-aligned to the slot's right edge (slotX
        // + 17) and placed on the lower half of the slot. The loop is bounded by both the array
        // length and rows * 9.
        for (int i = 0; i < items.length && i < cached.rows() * 9; i++) {
            if (items[i] == null || items[i].isEmpty() || items[i].getCount() <= 1) continue;
            int col = i % 9; int row = i / 9;
            int slotX = px + pagePadding + col * slotSize + 1;
            int slotY = py + pagePadding + row * slotSize + 1;
            String count = String.valueOf(items[i].getCount());
            context.text(font, count, slotX + 17 - font.width(count), slotY + 9, 0xFFFFFFFF, true);
        }
    }

    private void renderGridOverview(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        // The clip limits thumbnails to the grid's vertical band, so scrolled rows disappear under
        // the header; it reaches 2px past each side horizontally.
        context.enableScissor(gridX - 2, gridY, gridX + gridW + 2, gridY + gridH);

        // Content starts above gridY by the eased scroll offset; each section is a label followed
        // by its thumbnail rows.
        int curY = gridY - (int) scrollOffset;
        StoragePageId newHoveredId = null;

        StorageRenderUtils.SplitPages split = StorageRenderUtils.splitByType(sortedPages);

        if (!split.ec().isEmpty()) {
            context.text(font, "Ender Chests", gridX, curY + 2, 0xFF9DA3AC, false);
            curY += StorageConstants.SECTION_LABEL_H;
            StoragePageId hovered = renderThumbGrid(context, split.ec(), gridX, curY, mouseX, mouseY);
            if (hovered != null) newHoveredId = hovered;
            // Rounding up keeps a partial last row. Example: 7 pages in 3 columns use 3 rows, so
            // the backpack section starts 3 * (thumbH + 4) lower.
            int ecRows = (int) Math.ceil((double) split.ec().size() / gridCols);
            curY += ecRows * (thumbH + 4);
        }

        if (!split.bp().isEmpty()) {
            context.text(font, "Backpacks", gridX, curY + 2, 0xFF9DA3AC, false);
            curY += StorageConstants.SECTION_LABEL_H;
            StoragePageId hovered = renderThumbGrid(context, split.bp(), gridX, curY, mouseX, mouseY);
            if (hovered != null) newHoveredId = hovered;
        }

        context.disableScissor();

        // Must stay in step with clampScroll and handleGridClick; if these heights differ, the
        // scrollbar, the scroll limit and the click targets drift apart.
        int ecR = (int) Math.ceil((double) split.ec().size() / gridCols);
        int bpR = (int) Math.ceil((double) split.bp().size() / gridCols);
        int totalContentH = (ecR + bpR) * (thumbH + 4) + 28;
        if (totalContentH > gridH) {
            // The bar appears only when content is taller than the view; it sits 2px right of the
            // grid and is 3px wide.
            StorageRenderUtils.renderScrollbar(context,
                gridX + gridW + 2, gridY, 3, gridH, gridH, totalContentH, scrollOffset);
        }

        hoveredThumbId = newHoveredId;
    }

    /**
     * Lays pages out row by row, gridCols per row, skips thumbnails wholly outside the grid band,
     * and returns the last hovered page. Hover also requires the cursor inside the grid band, so
     * parts clipped by the scroll area cannot be hovered. A tooltip is set only when the hovered
     * point falls on a non-empty cached slot.
     */
    private StoragePageId renderThumbGrid(GuiGraphicsExtractor context, List<StoragePageId> pageList,
            int startX, int startY, int mouseX, int mouseY) {
        StoragePageId hovered = null;

        for (int i = 0; i < pageList.size(); i++) {
            int col = i % gridCols;
            int row = i / gridCols;
            int tx = startX + col * (thumbW + 4);
            int ty = startY + row * (thumbH + 4);

            // Culling here only skips drawing; findClickedThumb walks the same layout separately.
            if (ty + thumbH < gridY || ty > gridY + gridH) continue;

            StoragePageId pageId = pageList.get(i);

            context.fill(tx, ty, tx + thumbW, ty + thumbH, 0xFF16171A);
            StorageRenderUtils.drawBorder(context, tx, ty, thumbW, thumbH, 0xFF34383F);

            renderThumbItems(context, tx, ty, pageId);

            if (mouseX >= tx && mouseX < tx + thumbW && mouseY >= ty && mouseY < ty + thumbH
                    && mouseY >= gridY && mouseY < gridY + gridH) {
                context.fill(tx + 1, ty + 1, tx + thumbW - 1, ty + thumbH - 1, 0x30FFFFFF);
                hovered = pageId;

                StoragePageCache.CachedPage cached = StoragePageCache.get(pageId);
                if (cached != null && cached.items() != null) {
                    float scale = thumbScale;
                    // Converts the cursor into unscaled page space past the 4px page padding.
                    // Example: scale 0.5 and an offset of 20px gives 36, which is slot column 2.
                    int localX = (int) ((mouseX - tx) / scale) - 4;
                    int localY = (int) ((mouseY - ty) / scale) - 4;
                    if (localX >= 0 && localY >= 0) {
                        // Each unscaled slot is 18px. Example: localX 36 and localY 40 give column
                        // 2, row 2, index 2 * 9 + 2 = 20; the row is checked against the cached
                        // row count and the index against the array length before the read.
                        int iCol = localX / 18;
                        int iRow = localY / 18;
                        if (iCol >= 0 && iCol < 9 && iRow >= 0 && iRow < cached.rows()) {
                            int idx = iRow * 9 + iCol;
                            if (idx < cached.items().length) {
                                ItemStack stack = cached.items()[idx];
                                if (stack != null && !stack.isEmpty()) {
                                    activeTooltip = StorageRenderUtils.getItemTooltipLines(stack);
                                }
                            }
                        }
                    }
                }
            }
        }
        return hovered;
    }

    /**
     * The thumbnail draws the page at its 170px reference width and rows * 18 + 8 height, scaled
     * by thumbScale. Example: 5 rows are 98px tall, so at scale 0.765 the draw area is 130 by 75.
     */
    private void renderThumbItems(GuiGraphicsExtractor context, int tx, int ty, StoragePageId pageId) {
        StoragePageCache.CachedPage cached = StoragePageCache.get(pageId);
        if (cached == null || cached.items() == null) return;

        float scale = thumbScale;
        int hudW = 170;
        int hudH = cached.rows() * 18 + 8;
        int scaledW = Math.round(hudW * scale);
        int scaledH = Math.round(hudH * scale);

        ScreenRectangle scissor = context.scissorStack.peek();
        Matrix3x2f pose = new Matrix3x2f(context.pose());
        StoragePreviewRenderState state =
            new StoragePreviewRenderState(
                cached.items(), cached.rows(), 9, scale, pose, scissor,
                tx, ty, tx + scaledW, ty + scaledH);
        context.guiRenderState.addPicturesInPictureState(state);

        ItemStack[] items = cached.items();
        // Counts are written in unscaled page coordinates under a translate-then-scale pose, so
        // they line up with the scaled slots; popMatrix restores the pose for later drawing.
        context.pose().pushMatrix();
        context.pose().translate(tx, ty);
        context.pose().scale(scale, scale);

        for (int i = 0; i < items.length && i < cached.rows() * 9; i++) {
            if (items[i] == null || items[i].isEmpty() || items[i].getCount() <= 1) continue;
            int col = i % 9; int row = i / 9;
            int slotX = 4 + col * 18 + 1;
            int slotY = 4 + row * 18 + 1;
            String count = String.valueOf(items[i].getCount());
            context.text(font, count, slotX + 17 - font.width(count), slotY + 9, 0xFFFFFFFF, true);
        }
        context.pose().popMatrix();
    }

    /**
     * The placeholder shows only when the bar is empty and unfocused. When focused, the cursor is
     * on for the first 500ms of each second after the last edit, and its x is the pixel width of
     * the text before searchCursorPos. The scissor keeps long queries inside the 1px border.
     */
    private void renderSearchBar(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        int sbx = searchBarX, sby = searchBarY, sbw = searchBarW;
        int sbh = StorageConstants.SEARCH_BAR_H;

        context.fill(sbx, sby, sbx + sbw, sby + sbh, searchFocused ? StorageConstants.INPUT_BG_FOCUSED : StorageConstants.INPUT_BG);
        StorageRenderUtils.drawBorder(context, sbx, sby, sbw, sbh, searchFocused ? StorageConstants.INPUT_BORDER_FOCUSED : StorageConstants.INPUT_BORDER);

        int textX = sbx + 4;
        int textY = sby + (sbh - font.lineHeight) / 2 + 1;

        context.enableScissor(sbx + 1, sby + 1, sbx + sbw - 1, sby + sbh - 1);

        if (searchText.isEmpty() && !searchFocused) {
            context.text(font, "Search items...", textX, textY, StorageConstants.INPUT_PLACEHOLDER, false);
        } else {
            context.text(font, searchText, textX, textY, StorageConstants.INPUT_TEXT, false);
            if (searchFocused && (System.currentTimeMillis() - searchCursorBlink) % 1000 < 500) {
                int cursorX = textX + font.width(searchText.substring(0, searchCursorPos));
                context.fill(cursorX, textY, cursorX + 1, textY + font.lineHeight, StorageConstants.INPUT_TEXT);
            }
        }

        context.disableScissor();
    }

    /**
     * The panel sits 22px below the bar's top. Its column count is as many SLOT_SIZE columns as
     * fit in the grid width (fancy) or 170px (compact), at least one. Its height fills the screen
     * to 4px from the bottom. Search scrolling eases here each frame without delta and is clamped
     * after easing, because editing the query can shrink the result list under the current offset.
     */
    private void renderSearchResults(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        int slotSize = StorageConstants.SLOT_SIZE;
        int padding = StorageConstants.PADDING;
        int headerH = 12;

        int rpy = searchBarY + 16 + 6;

        int panelRefW = BaxClient.config.storage.isFancy() ? gridW : compactColW();
        int searchCols = Math.max(1, (panelRefW - padding * 2) / slotSize);
        int panelW = searchCols * slotSize + padding * 2;
        int rpx = (width - panelW) / 2;

        int availH = height - rpy - 4;
        int slotsAreaH = availH - headerH - padding * 2;
        int visibleRows = Math.max(1, slotsAreaH / slotSize);
        int panelH = visibleRows * slotSize + padding * 2 + headerH;

        drawVanillaPanel(context, rpx, rpy, panelW, panelH);

        String label = searchResults.size() + " results";
        int labelW = font.width(label);
        context.text(font, label, rpx + (panelW - labelW) / 2, rpy + (headerH - font.lineHeight) / 2 + 1,
                0xFFE7E9EC, false);

        float diff = searchScrollTarget - searchScrollOffset;
        if (Math.abs(diff) < 1f) searchScrollOffset = searchScrollTarget;
        else searchScrollOffset += diff * 0.3f;
        // Ceiling division, at least one row. Example: 20 results in 9 columns give (20 + 8) / 9 =
        // 3 rows.
        int totalRows = Math.max(1, (searchResults.size() + searchCols - 1) / searchCols);
        int contentH = totalRows * slotSize;
        int scrollableH = visibleRows * slotSize;
        float maxScroll = Math.max(0, contentH - scrollableH);
        searchScrollTarget = Math.max(0, Math.min(searchScrollTarget, maxScroll));
        searchScrollOffset = Math.max(0, Math.min(searchScrollOffset, maxScroll));

        int slotsStartY = rpy + headerH + padding;
        context.enableScissor(rpx, slotsStartY, rpx + panelW, slotsStartY + scrollableH);

        int scrollY = (int) searchScrollOffset;

        for (int i = 0; i < searchResults.size(); i++) {
            int col = i % searchCols;
            int row = i / searchCols;

            int ix = rpx + padding + col * slotSize + 1;
            int iy = slotsStartY + row * slotSize + 1 - scrollY;

            // Skips slots wholly outside the visible band; the scissor clips the ones that are
            // partly visible.
            if (iy + 16 < slotsStartY || iy > slotsStartY + scrollableH) continue;

            SearchHit hit = searchResults.get(i);

            drawVanillaSlot(context, ix, iy);
            ItemRenderUtils.renderItem(context, hit.stack(), ix, iy);
            if (hit.stack().getCount() > 1) {
                String count = String.valueOf(hit.stack().getCount());
                context.text(font, count, ix + 17 - font.width(count), iy + 9, 0xFFFFFFFF, true);
            }

            // The hover must also be inside the visible band, so slots clipped above or below
            // cannot show a tooltip.
            if (mouseX >= ix && mouseX < ix + 16 && mouseY >= iy && mouseY < iy + 16
                    && mouseY >= slotsStartY && mouseY < slotsStartY + scrollableH) {
                context.fill(ix + 1, iy + 1, ix + 15, iy + 15, 0x80FFFFFF);

                List<Component> lines = StorageRenderUtils.getItemTooltipLines(hit.stack());
                if (lines != null) {
                    // Adds a grey line naming the page the item came from, under the item's own
                    // tooltip lines.
                    lines.add(Component.literal(StoragePageCache.getDisplayName(hit.sourcePageId()))
                            .withStyle(s -> s.withColor(0x8A8A96)));
                    activeTooltip = lines;
                }
            }
        }

        context.disableScissor();

        if (contentH > scrollableH) {
            StorageRenderUtils.renderScrollbar(context,
                rpx + panelW - 4, slotsStartY, 3, scrollableH, scrollableH, contentH, searchScrollOffset);
        }
    }

    /**
     * Rebuilt from scratch after every edit. The query is lowercased once, then each cached,
     * non-empty slot of every page in pages is tested with StorageSearch.matches. Hits keep page
     * order, then slot order. Pages without cached items are skipped, and an empty query leaves
     * the list empty.
     */
    private void updateSearchResults() {
        searchResults.clear();
        if (searchText.isEmpty()) return;

        String query = searchText.toLowerCase();

        for (StoragePageId pageId : pages) {
            StoragePageCache.CachedPage cached = StoragePageCache.get(pageId);
            if (cached == null || cached.items() == null) continue;

            ItemStack[] items = cached.items();
            for (int i = 0; i < items.length; i++) {
                if (items[i] == null || items[i].isEmpty()) continue;
                if (StorageSearch.matches(items[i], query)) {
                    searchResults.add(new SearchHit(items[i], pageId, i));
                }
            }
        }
    }

    private float tooltipScale = 1.0f;

    /**
     * Width is the widest line plus 6px padding on each side; height is lines * (lineHeight + 2) +
     * 12 - 2, since the last line needs no gap. If that exceeds the screen height minus 8px, the
     * box is shrunk to fit. Example: 30 lines at 9px give 340, and a 240px screen gives scale 232
     * / 340, about 0.68. The box sits 14px right of the point, or 26px left of it when it would
     * overflow, then is clamped to 4px margins.
     */
    private void computeTooltipBounds(List<Component> lines, int mouseX, int mouseY) {
        int pad = 6;
        int lineH = font.lineHeight + 2;

        int maxW = 0;
        for (Component line : lines) {
            int w = font.width(line);
            if (w > maxW) maxW = w;
        }

        tooltipW = maxW + pad * 2;
        tooltipH = lines.size() * lineH + pad * 2 - 2;

        int margin = 4;
        int gapRight = 14;
        int gapLeft = 26;
        int availableH = height - margin * 2;

        if (tooltipH > availableH) {
            tooltipScale = (float) availableH / tooltipH;
        } else {
            tooltipScale = 1.0f;
        }

        int visualW = (int) (tooltipW * tooltipScale);
        int visualH = (int) (tooltipH * tooltipScale);

        if (mouseX + gapRight + visualW + margin <= width) {
            tooltipX = mouseX + gapRight;
        } else {
            tooltipX = mouseX - gapLeft - visualW;
        }
        tooltipX = Math.max(margin, tooltipX);
        tooltipY = Math.max(margin, Math.min(mouseY - 4, height - margin - visualH));
    }

    /**
     * Depends on the bounds and scale from computeTooltipBounds, which must run first in the same
     * frame. Scaling is done around the box's top-left corner (translate, scale, translate back),
     * so a shrunk box keeps the position that was clamped for its scaled size.
     */
    private void renderTooltipBox(GuiGraphicsExtractor context, List<Component> lines) {
        int pad = 6;
        int lineH = font.lineHeight + 2;
        int yPos;

        if (tooltipScale < 1.0f) {
            context.pose().pushMatrix();
            context.pose().translate(tooltipX, tooltipY);
            context.pose().scale(tooltipScale, tooltipScale);
            context.pose().translate(-tooltipX, -tooltipY);
        }

        context.fill(tooltipX, tooltipY, tooltipX + tooltipW, tooltipY + tooltipH, StorageConstants.TOOLTIP_BG);
        StorageRenderUtils.drawBorder(context, tooltipX, tooltipY, tooltipW, tooltipH, StorageConstants.TOOLTIP_BORDER);

        yPos = tooltipY + pad;
        for (Component line : lines) {
            context.text(font, line, tooltipX + pad, yPos, 0xFFFFFFFF, false);
            yPos += lineH;
        }

        if (tooltipScale < 1.0f) {
            context.pose().popMatrix();
        }
    }

    @Override
    protected boolean onCustomClick(double mouseX, double mouseY) {
        if (!overlayMode) return false;
        int mx = (int) mouseX, my = (int) mouseY;

        updateHeaderLayout();
        if (mx >= editBtnX && mx < editBtnX + editBtnW
                && my >= editBtnY && my < editBtnY + editBtnH) {
            // The flag on StorageOverlayScreen is set before the command is sent and this screen
            // closes.
            StorageOverlayScreen.skipNextOverlay = true;
            ChatUtils.sendCommand("storage");
            onClose();
            return true;
        }

        boolean clickedSearchBar = mx >= searchBarX && mx < searchBarX + searchBarW
            && my >= searchBarY && my < searchBarY + StorageConstants.SEARCH_BAR_H;

        if (clickedSearchBar) {
            searchFocused = true;
            searchCursorBlink = System.currentTimeMillis();
            return true;
        }

        // A click outside the bar removes focus and then goes on, so the same click can still open
        // a page.
        if (searchFocused) searchFocused = false;

        // While a query is active, only result slots react to clicks; a click that misses every
        // result returns false.
        if (!searchText.isEmpty()) return handleSearchResultClick(mx, my);
        
        if (BaxClient.config.storage.isFancy()) {
            return handleGridClick(mx, my);
        } else {
            return handleCompactClick(mx, my);
        }
    }

    /**
     * Rebuilds the same panel geometry and scroll position as renderSearchResults; the two must
     * change together or clicks land on the wrong result. A hit sets the page and slot to
     * highlight, clears the search and its scroll state, then sends the page's command.
     */
    private boolean handleSearchResultClick(int mx, int my) {
        int slotSize = StorageConstants.SLOT_SIZE;
        int padding = StorageConstants.PADDING;
        int headerH = 12;

        int panelRefW = BaxClient.config.storage.isFancy() ? gridW : compactColW();
        int searchCols = Math.max(1, (panelRefW - padding * 2) / slotSize);
        int panelW = searchCols * slotSize + padding * 2;
        int rpx = (width - panelW) / 2;
        int rpy = searchBarY + 16 + 6;
        int slotsStartY = rpy + headerH + padding;

        int scrollY = (int) searchScrollOffset;

        for (int i = 0; i < searchResults.size(); i++) {
            int col = i % searchCols;
            int row = i / searchCols;

            int ix = rpx + padding + col * slotSize + 1;
            int iy = slotsStartY + row * slotSize + 1 - scrollY;

            if (mx >= ix && mx < ix + 16 && my >= iy && my < iy + 16 && my >= slotsStartY) {
                SearchHit hit = searchResults.get(i);
                StoragePageId target = hit.sourcePageId();

                StorageOverlayScreen.highlightPageId = target;
                StorageOverlayScreen.highlightSlotIdx = hit.slotIndex();
                StorageOverlayScreen.pendingViewMode = null;

                searchText = "";
                searchCursorPos = 0;
                searchResults.clear();
                searchScrollOffset = 0;
                searchScrollTarget = 0;

                ChatUtils.sendCommand(target.command());
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the selector geometry from renderCompactOverview, but with full 18px cells with no 1px
     * inset. Any click inside the selector panel is consumed, even on an empty cell; clicks
     * outside it return false.
     */
    private boolean handleCompactClick(int mx, int my) {
        int compactPageW = compactColW();
        int pageSelectorH = 62;
        int psX = (width - compactPageW) / 2;
        int psY = compactStackTop() + 16 + 6;

        if (mx >= psX && mx < psX + compactPageW && my >= psY && my < psY + pageSelectorH) {
            int slotsStartX = psX + (compactPageW - (9 * 18)) / 2;
            int slotsStartY = psY + 4;

            List<StoragePageId> allKnown = StoragePageCache.getKnownPages();
            StorageRenderUtils.SplitPages split = StorageRenderUtils.splitByType(allKnown);

            for (int i = 0; i < split.ec().size(); i++) {
                int sx = slotsStartX + i * 18; int sy = slotsStartY;
                if (mx >= sx && mx < sx + 18 && my >= sy && my < sy + 18) {
                    StorageOverlayScreen.pendingViewMode = null;
                    ChatUtils.sendCommand(split.ec().get(i).command());
                    return true;
                }
            }
            for (int i = 0; i < split.bp().size(); i++) {
                int col = i % 9; int row = i / 9 + 1;
                int sx = slotsStartX + col * 18; int sy = slotsStartY + row * 18;
                if (mx >= sx && mx < sx + 18 && my >= sy && my < sy + 18) {
                    StorageOverlayScreen.pendingViewMode = null;
                    ChatUtils.sendCommand(split.bp().get(i).command());
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    private boolean handleGridClick(int mx, int my) {
        // Bounds are inclusive on the right and bottom edges, unlike the exclusive thumbnail tests
        // in findClickedThumb.
        if (mx < gridX || mx > gridX + gridW || my < gridY || my > gridY + gridH) return false;

        // Follows the same label-then-rows layout and scroll offset as renderGridOverview so
        // clicks hit the drawn thumbnails.
        int curY = gridY - (int) scrollOffset;
        StorageRenderUtils.SplitPages split = StorageRenderUtils.splitByType(sortedPages);

        if (!split.ec().isEmpty()) {
            curY += StorageConstants.SECTION_LABEL_H; // skip label
            StoragePageId clicked = findClickedThumb(split.ec(), gridX, curY, mx, my);
            if (clicked != null) {
                StorageOverlayScreen.pendingViewMode = null;
                ChatUtils.sendCommand(clicked.command());
                return true;
            }
            int ecRows = (int) Math.ceil((double) split.ec().size() / gridCols);
            curY += ecRows * (thumbH + 4);
        }

        if (!split.bp().isEmpty()) {
            curY += StorageConstants.SECTION_LABEL_H; // skip label
            StoragePageId clicked = findClickedThumb(split.bp(), gridX, curY, mx, my);
            if (clicked != null) {
                StorageOverlayScreen.pendingViewMode = null;
                ChatUtils.sendCommand(clicked.command());
                return true;
            }
        }
        return false;
    }

    /**
     * Same row-by-row placement as renderThumbGrid without culling; the 4px gaps between
     * thumbnails match nothing and give null.
     */
    private StoragePageId findClickedThumb(List<StoragePageId> pageList, int startX, int startY, int mx, int my) {
        for (int i = 0; i < pageList.size(); i++) {
            int col = i % gridCols; int row = i / gridCols;
            int tx = startX + col * (thumbW + 4); int ty = startY + row * (thumbH + 4);
            if (mx >= tx && mx < tx + thumbW && my >= ty && my < ty + thumbH) return pageList.get(i);
        }
        return null;
    }

    @Override
    public boolean charTyped(CharacterEvent input) {
        // Control characters below 32 are refused outright. When focused, each printable character
        // is inserted at the cursor and consumed, and results refresh; otherwise input goes to the
        // superclass.
        char chr = (char) input.codepoint();
        if (chr < 32) return false;
        if (searchFocused) {
            if (chr >= 32) {
                searchText = searchText.substring(0, searchCursorPos) + chr + searchText.substring(searchCursorPos);
                searchCursorPos++;
                searchCursorBlink = System.currentTimeMillis();
                updateSearchResults();
            }
            return true;
        }
        return super.charTyped(input);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Consumes every wheel event. Scrolling itself happens in the Fabric listener registered
        // in setupOverlayLayout, which runs before this method.
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        int keyCode = keyInput.key();
        int modifiers = keyInput.modifiers();
        boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;

        // While focused, every key is consumed (the final return true), so typing cannot trigger
        // other key bindings. Escape clears any text and removes focus; Enter removes focus but
        // keeps the query.
        if (searchFocused) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                if (!searchText.isEmpty()) { searchText = ""; searchCursorPos = 0; searchResults.clear(); }
                searchFocused = false;
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { searchFocused = false; return true; }
            // There is no selection model, so Ctrl+A only moves the cursor to the end; Ctrl+C and
            // Ctrl+X act on the whole query.
            if (ctrl && keyCode == GLFW.GLFW_KEY_A) { searchCursorPos = searchText.length(); searchCursorBlink = System.currentTimeMillis(); return true; }
            if (ctrl && keyCode == GLFW.GLFW_KEY_C) {
                if (!searchText.isEmpty()) McClient.setClipboard(searchText);
                return true;
            }
            if (ctrl && keyCode == GLFW.GLFW_KEY_V) {
                String clipboard = McClient.clipboard();
                if (clipboard != null && !clipboard.isEmpty()) {
                    // Line breaks are stripped so a pasted block stays on one line.
                    clipboard = clipboard.replaceAll("[\\r\\n]", "");
                    searchText = searchText.substring(0, searchCursorPos) + clipboard + searchText.substring(searchCursorPos);
                    searchCursorPos += clipboard.length();
                    searchCursorBlink = System.currentTimeMillis();
                    updateSearchResults();
                }
                return true;
            }
            if (ctrl && keyCode == GLFW.GLFW_KEY_X) {
                if (!searchText.isEmpty()) {
                    McClient.setClipboard(searchText);
                    searchText = ""; searchCursorPos = 0; searchCursorBlink = System.currentTimeMillis();
                    updateSearchResults();
                }
                return true;
            }
            // Backspace and Delete work only when a character exists on that side of the cursor;
            // otherwise the key falls through to the final consume.
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE && searchCursorPos > 0) {
                searchText = searchText.substring(0, searchCursorPos - 1) + searchText.substring(searchCursorPos);
                searchCursorPos--; searchCursorBlink = System.currentTimeMillis();
                updateSearchResults();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_DELETE && searchCursorPos < searchText.length()) {
                searchText = searchText.substring(0, searchCursorPos) + searchText.substring(searchCursorPos + 1);
                searchCursorBlink = System.currentTimeMillis();
                updateSearchResults();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_LEFT && searchCursorPos > 0) { searchCursorPos--; searchCursorBlink = System.currentTimeMillis(); return true; }
            if (keyCode == GLFW.GLFW_KEY_RIGHT && searchCursorPos < searchText.length()) { searchCursorPos++; searchCursorBlink = System.currentTimeMillis(); return true; }
            if (keyCode == GLFW.GLFW_KEY_HOME) { searchCursorPos = 0; searchCursorBlink = System.currentTimeMillis(); return true; }
            if (keyCode == GLFW.GLFW_KEY_END) { searchCursorPos = searchText.length(); searchCursorBlink = System.currentTimeMillis(); return true; }
            return true;
        }

        // Unfocused Escape first clears an active query; only a second press, with the query
        // empty, closes the screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && !searchText.isEmpty()) { searchText = ""; searchCursorPos = 0; searchResults.clear(); return true; }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }
        return super.keyPressed(keyInput);
    }

    @Override
    public void removed() {
        // Cache changes from this session are written before the superclass teardown.
        StoragePageCache.saveToDisk();
        super.removed();
    }
}
