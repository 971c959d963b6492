package brinerix.bax.features.screen.storage;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix3x2f;
import org.lwjgl.glfw.GLFW;

import brinerix.bax.BaxClient;
import brinerix.bax.config.BaxConfig;
import brinerix.bax.features.misc.CursorAccess;
import brinerix.bax.features.screen.CustomHandledScreen;
import brinerix.bax.mixin.client.SlotAccessor;
import brinerix.bax.utils.ChatUtils;
import brinerix.bax.utils.McClient;
import brinerix.bax.utils.StringUtils;
import brinerix.bax.utils.render.ItemRenderUtils;

/**
 * Storage overlay. Two layouts, chosen by the storage config:
 *
 * Fancy — a grid of every known page laid out above the inventory, scrollable when it
 * overflows. Only one page is live at a time: selectedPage. Every other cell is drawn from
 * StoragePageCache. Clicking a cell selects it instantly; once input is idle for SETTLE_MS
 * the page command is sent, landing the real inventory on the selected page.
 *
 * Otherwise — a single-page detail view: page selector, the open page, inventory, and an
 * optional global search popup.
 */
public class StorageOverlayScreen extends CustomHandledScreen {
	private StoragePageId currentPageId;
	private ViewMode viewMode;

	private enum ViewMode {
		GRID_OVERVIEW, DETAIL_VIEW
	}

	private static final int FIRST_ITEM_SLOT = 9;

	private int itemRows;
	private int displayRows;
	private int pageW;
	private int pageH;
	private List<StoragePageId> pages;

	private int detailInvX;
	private int detailInvY;

	/**
	 * Grid scroll is static so the position survives the screen being rebuilt when a page command
	 * reopens storage. resetScroll is the only place that zeroes it outside a search change.
	 */
	private static float gridScrollOffset = 0;
	private static float gridScrollTarget = 0;
	private float searchScrollOffset = 0;
	private float searchScrollTarget = 0;

	// Carried across the command-driven reopen of the next page.
	static ViewMode pendingViewMode = null;
	static String pendingSearch = null;

	// NoCursorReset: cursor position carried across a page swap; NaN = none.
	// swapPending limits saving to swaps this screen started; cursorRestored restores
	// only on the first frame.
	static double pendingCursorX = Double.NaN, pendingCursorY = Double.NaN;
	static boolean swapPending = false;
	private boolean cursorRestored = false;

	private static final long SETTLE_MS = 180;

	/**
	 * Static for the same reason: the selection set by a click has to survive the reopen that the
	 * settle command causes.
	 */
	static StoragePageId selectedPage = null;
	/**
	 * Set only by tickSettle. The next constructor uses it to tell its own settle swap apart from
	 * one started elsewhere.
	 */
	static StoragePageId settleTarget = null;
	private long lastNavInputTime = 0;
	private boolean settleSent = false;

	static StoragePageId highlightPageId = null;
	static int highlightSlotIdx = -1;

	/**
	 * Skip the overlay for the next storage screen; cleared by {@link #tickEditMode} once away
	 * from storage for a while.
	 */
	public static boolean skipNextOverlay = false;

	private static int editModeTicksOutOfScreen = 0;

	/**
	 * Clears {@link #skipNextOverlay} after more than 40 ticks without a storage screen open.
	 */
	public static void tickEditMode(Minecraft client) {
		if (!skipNextOverlay)
			return;

		boolean inStorage = false;
		if (McClient.screen() instanceof StorageOverlayScreen
				|| McClient.screen() instanceof StorageMenuScreen) {
			inStorage = true;
		} else if (McClient.screen() != null) {
			// The title is matched with colour codes removed and trimmed, the same way the
			// constructor cleans it.
			String title = McClient.screen().getTitle().getString();
			String clean = StringUtils.noColorCodes(title).trim();
			inStorage = StorageConstants.STORAGE_TITLE.equals(clean)
					|| StorageConstants.EC_PATTERN.matcher(clean).matches()
					|| StorageConstants.BP_PATTERN.matcher(clean).matches();
		}

		if (inStorage) {
			editModeTicksOutOfScreen = 0;
			return;
		}

		editModeTicksOutOfScreen++;
		if (editModeTicksOutOfScreen > 40) {
			skipNextOverlay = false;
			editModeTicksOutOfScreen = 0;
		}
	}

	private boolean scrollHandlerRegistered = false;

	private List<Component> activeTooltip = null;
	private int tooltipX, tooltipY, tooltipW, tooltipH;

	private String searchText = "";
	private int searchCursorPos = 0;
	private boolean searchFocused = false;
	private long searchCursorBlink = 0;
	private int searchBarX, searchBarY, searchBarW;

	// Fancy grid geometry, recomputed on resize.
	private int gridX, gridY, gridW, gridH, gridBottom;
	private int gridCols, cellH, cellHeaderH;
	// Inventory and page selector placement.
	private int invX, invY;
	private int navX, navY;
	private int navPanelH;

	// Known pages in grid order.
	private List<StoragePageId> sortedPages;

	/** The pages actually drawn — sortedPages narrowed by the live overlay search. */
	private List<StoragePageId> displayedPages = new ArrayList<>();

	// Dimensions and search the cached layout was built for; a mismatch means the render path
	// must re-layout before drawing.
	private int lastLayoutW = -1;
	private int lastLayoutH = -1;
	private String lastLayoutSearch = null;

	// Hub scan runs once per screen, not on every inventory update.
	private boolean isHub;
	private boolean hubScanned = false;

	private int detailX, detailY;

	private record SearchHit(ItemStack stack, StoragePageId sourcePageId, int slotIndex) {}

	private List<SearchHit> searchResults = new ArrayList<>();

	private int popupX, popupY, popupW, popupH;
	private int popupCols;

	private int activeSearchX, activeSearchW;

	private boolean isFancy() {
		return BaxClient.config.storage.isFancy();
	}

	/** Container mode searches only the open page. */
	private boolean isContainerSearch() {
		return !isFancy() && BaxClient.config.storage.searchMode == BaxConfig.Storage.SearchMode.CONTAINER;
	}

	public StorageOverlayScreen(ChestMenu handler, Inventory playerInv, Component title) {
		super(handler, playerInv, title);
		String cleanTitle = StringUtils.noColorCodes(title.getString()).trim();
		currentPageId = StoragePageId.fromTitle(cleanTitle);
		// A title that parses to no page id is taken to be the storage hub.
		isHub = currentPageId == null;
		viewMode = ViewMode.DETAIL_VIEW;
		pendingViewMode = null;
		// The selection is decided in order: the hub clears it; an arriving settle target keeps
		// it; any other page replaces it with the page that is actually open.
		if (isHub) {
			// The hub has no page to select.
			selectedPage = null;
			settleTarget = null;
		} else if (currentPageId.equals(settleTarget)) {
			// Our own settle swap landed — keep the selection already set at click time.
			settleTarget = null;
		} else if (selectedPage == null || !selectedPage.equals(currentPageId)) {
			selectedPage = currentPageId;
			settleTarget = null;
		}
		// else: the selection already matches this page.
		if (pendingSearch != null) {
			searchText = pendingSearch;
			searchCursorPos = pendingSearch.length();
			pendingSearch = null;
		}
	}

	@Override
	protected void init() {
		// The first container row is not a storage row: item slots start at FIRST_ITEM_SLOT (9),
		// so a 6-row chest gives 5 item rows. At least one item row is kept even for a 1-row
		// container.
		itemRows = Math.max(getContainerRows() - 1, 1);
		// Display height never drops below 5 rows, so smaller pages still fill a full-size panel;
		// pageH below follows from this, e.g. 5 rows give 5 * 18 + 8 = 98.
		displayRows = Math.max(itemRows, 5);
		super.init();
		StoragePageCache.loadIfNeeded();
		pages = StoragePageCache.getKnownPages();
		// A query carried over from the page before is searched again over the known pages.
		updateSearchResults();
		pageW = 18 * 9 + 8;
		pageH = displayRows * 18 + 8;
		if (isFancy()) {
			computeUnifiedLayout();
			// Land the grid on the selected page; no animation on the first frame.
			scrollToSelected(true);
			positionUnifiedSlots();
		} else {
			computeDetailLayout();
			positionDetailSlots();
		}
		// init runs again on every resize, so the scroll listener is registered only once per
		// screen instance; registering it again would apply each wheel step several times.
		if (!scrollHandlerRegistered) {
			scrollHandlerRegistered = true;
			ScreenMouseEvents.beforeMouseScroll(this).register((screen, mouseX, mouseY, hAmount, vAmount) -> {
				if (isFancy()) {
					// One wheel notch moves the grid target 30 pixels; the smoothing in
					// extractContents eases the offset toward it.
					gridScrollTarget -= (float) (vAmount * 30);
					clampGridScroll();
				} else if (!searchText.isEmpty() && !isContainerSearch()) {
					searchScrollTarget -= (float) (vAmount * 30);
				}
			});
		}
	}

	/** Tallest cached page — every grid cell sizes to this so the lattice stays even. */
	private int maxItemRows() {
		// The floor of 5 keeps cell height steady when few or only small pages are cached; the
		// live itemRows is included in case the open page is taller than any cached one.
		int max = 5;
		if (pages != null) {
			for (StoragePageId p : pages) {
				StoragePageCache.CachedPage c = StoragePageCache.get(p);
				if (c != null)
					max = Math.max(max, c.rows());
			}
		}
		return Math.max(max, itemRows);
	}

	/**
	 * Re-layout and clamp scroll when the screen size or the search text changed since the last
	 * layout. Render runs every frame, so an un-clamped target would sit out of bounds.
	 */
	private void ensureLayout() {
		// This is null until the first layout, so the first call always lays out.
		boolean searchChanged = !searchText.equals(lastLayoutSearch);
		if (this.width != lastLayoutW || this.height != lastLayoutH || searchChanged) {
			computeUnifiedLayout();
			// A new query is a new list: start back at the top.
			if (searchChanged) {
				// Offset and target are both reset so the grid jumps straight to the top instead
				// of easing there.
				gridScrollTarget = 0;
				gridScrollOffset = 0;
			}
			clampGridScroll();
		}
	}

	/**
	 * Rebuild displayedPages from the live search query. Empty query shows everything; otherwise
	 * only pages whose cached items match, so the lattice shrinks to what was found.
	 */
	private void rebuildDisplayedPages() {
		if (searchText.isEmpty()) {
			// This aliases sortedPages instead of copying it; displayedPages is only read.
			displayedPages = sortedPages;
			return;
		}
		String query = searchText.toLowerCase();
		List<StoragePageId> out = new ArrayList<>();
		for (StoragePageId id : sortedPages) {
			if (pageHasMatch(id, query))
				out.add(id);
		}
		displayedPages = out;
	}

	/** Whether a cached page holds any item matching the (already-lowercased) query. */
	private boolean pageHasMatch(StoragePageId id, String query) {
		StoragePageCache.CachedPage c = StoragePageCache.get(id);
		if (c == null || c.items() == null)
			return false;
		for (ItemStack s : c.items()) {
			if (s != null && !s.isEmpty() && StorageSearch.matches(s, query))
				return true;
		}
		return false;
	}

	/**
	 * Fancy layout: the page grid on top, the inventory panel centred at the bottom with the page
	 * selector to its left. Every cell uses the tallest page's height so rows line up.
	 */
	private void computeUnifiedLayout() {
		buildSortedPages();
		rebuildDisplayedPages();

		cellHeaderH = 0;
		// cellH is the height of the tallest page, so every row has the same pitch. With 6 rows
		// that is 6 * 18 + 8 = 116.
		cellH = cellHeaderH + maxItemRows() * 18 + 8;

		int invW = 18 * 9 + 8;
		int invPanelH = 84;
		navPanelH = 62;
		int dockBottom = this.height - 8;
		int invPanelLeft = (this.width - invW) / 2;
		int invPanelTop = dockBottom - invPanelH;

		invX = invPanelLeft + 4;
		invY = invPanelTop + 4;

		// The page selector sits to the left of the inventory and is held at least 4 px from the
		// screen edge on narrow windows.
		navX = Math.max(4, invPanelLeft - 8 - pageW);
		navY = dockBottom - navPanelH;
		searchBarX = navX;
		searchBarW = pageW;
		searchBarY = invPanelTop;

		// Grid geometry.
		// As many columns as fit the screen width; rows fill the height above the inventory and
		// scroll when there are too many.
		int margin = 12;
		int gap = 8;
		int availW = this.width - margin * 2;
		// The trailing gap is added back before dividing, so n cells need n*pageW + (n-1)*gap. For
		// 640 px wide: availW 616, (616+8)/(170+8) = 3 columns.
		int cols = Math.max(1, (availW + gap) / (pageW + gap));
		// Columns are capped at the number of shown pages so a short result list stays centred;
		// the value is at least 1, so the divisions by gridCols never divide by zero.
		gridCols = Math.max(1, Math.min(Math.max(1, displayedPages.size()), cols));
		gridW = gridCols * (pageW + gap) - gap;
		gridX = (this.width - gridW) / 2;
		gridY = 10;
		gridBottom = invPanelTop - 8;
		// The height is at least one cell, so the scroll maths keeps working when the window is
		// too short.
		gridH = Math.max(cellH, gridBottom - gridY);

		updateBounds(this.width, this.height);
		lastLayoutW = this.width;
		lastLayoutH = this.height;
		lastLayoutSearch = searchText;
	}

	/**
	 * The selected page is the one actually open in the container. Gates live slot positioning.
	 */
	private boolean liveActive() {
		return !isHub && selectedPage != null && selectedPage.equals(currentPageId);
	}

	/** Scroll the grid so the selected page's cell is fully on screen. */
	private void scrollToSelected(boolean instant) {
		// ensureLayout runs first so that displayedPages and gridCols match the current search
		// before the row is found.
		ensureLayout();
		int idx = displayedPages.indexOf(selectedPage);
		if (idx < 0)
			return;
		int gap = 8;
		int row = idx / gridCols;
		int cellTop = row * (cellH + gap);
		int cellBot = cellTop + cellH;
		// The view scrolls only as far as needed: up to the cell top if it is above, or just
		// enough to show its bottom.
		if (cellTop < gridScrollTarget)
			gridScrollTarget = cellTop;
		else if (cellBot > gridScrollTarget + gridH)
			gridScrollTarget = cellBot - gridH;
		clampGridScroll();
		if (instant)
			gridScrollOffset = gridScrollTarget;
	}

	private void clampGridScroll() {
		int gap = 8;
		// Content height for n rows is n*(cellH+gap) - gap. With an empty list, rows is 0, the
		// height is negative, and max scroll is clamped to 0.
		int rows = (int) Math.ceil((double) displayedPages.size() / gridCols);
		int contentH = rows * (cellH + gap) - gap;
		float maxScroll = Math.max(0, contentH - gridH);
		gridScrollTarget = Math.max(0, Math.min(gridScrollTarget, maxScroll));
	}

	private int cellX(int idx) {
		int gap = 8;
		return gridX + (idx % gridCols) * (pageW + gap);
	}

	private int cellTopY(int idx) {
		int gap = 8;
		// The offset is truncated to whole pixels, so cells move in 1 px steps while it eases.
		return gridY + (idx / gridCols) * (cellH + gap) - (int) gridScrollOffset;
	}

	/** Whether the selected page's cell is inside the grid viewport (not scrolled away). */
	private boolean selectedCellVisible() {
		int idx = displayedPages.indexOf(selectedPage);
		if (idx < 0)
			return false;
		int top = cellTopY(idx);
		// A cell counts as visible only when it is fully inside the viewport, so live slots are
		// never placed partly under the scissor.
		return top >= gridY && top + cellH <= gridBottom;
	}

	private void positionUnifiedSlots() {
		int slotCount = getContainerSlotCount();
		int idx = displayedPages.indexOf(selectedPage);
		// Live slots are placed only when the open container is the selected page and its cell is
		// fully shown; otherwise every container slot is parked off-screen so it can't be clicked.
		boolean live = liveActive() && selectedCellVisible() && idx >= 0;
		int cx = 0, cy = 0;
		if (idx >= 0) {
			cx = cellX(idx);
			cy = cellTopY(idx);
		}
		// This bound is exclusive and covers itemRows full rows of 9, starting at slot 9.
		int lastItemSlot = FIRST_ITEM_SLOT + itemRows * 9;
		for (int i = 0; i < slotCount; i++) {
			Slot slot = menu.slots.get(i);
			if (live && i >= FIRST_ITEM_SLOT && i < lastItemSlot) {
				int itemIdx = i - FIRST_ITEM_SLOT;
				int col = itemIdx % 9;
				int row = itemIdx / 9;
				int sx = cx + 4 + col * 18 + 1;
				int sy = cy + cellHeaderH + 4 + row * 18 + 1;
				((SlotAccessor) slot).bax$setX(sx - this.leftPos);
				((SlotAccessor) slot).bax$setY(sy - this.topPos);
			} else {
				((SlotAccessor) slot).bax$setX(-999);
				((SlotAccessor) slot).bax$setY(-999);
			}
		}
		positionPlayerInventory(invX, invY);
	}

	private void computeDetailLayout() {
		// Page selector panel sits above the detail view.
		int pageSelectorH = 62;
		// Detail page is taller; title header lives in the top row.
		int detailPageH = pageH + 12;
		int invH = 96;
		int totalH = pageSelectorH + 8 + detailPageH + 8 + invH;
		detailX = (this.width - pageW) / 2;
		int startY = Math.max(4, (this.height - totalH) / 2);
		detailY = startY + pageSelectorH + 8;

		// Container mode puts the bar above the page selector, left-aligned with the page.
		if (isContainerSearch()) {
			searchBarX = detailX;
			searchBarY = startY - 16 - 6;
			searchBarW = pageW;
		} else {
			// Search bar sits to the left of the detail page.
			int searchW = Math.min(StorageConstants.SEARCH_BAR_W, detailX - 16);
			searchBarW = Math.max(80, searchW);
			searchBarX = detailX - searchBarW - 8;
			searchBarY = detailY;
		}

		detailInvX = (this.width - 18 * 9) / 2;
		// The inventory sits below the detail page: 8 px gap, 4 px inset, and 12 px for the page's
		// title header.
		detailInvY = detailY + detailPageH + 8 + 4 + 12; // +12 for title header

		updateBounds(this.width, this.height);
		positionPlayerInventory(detailInvX, detailInvY);
	}

	private void buildSortedPages() {
		sortedPages = new ArrayList<>(pages);
	}

	private void positionDetailSlots() {
		int slotCount = getContainerSlotCount();
		int lastItemSlot = FIRST_ITEM_SLOT + itemRows * 9;
		for (int i = 0; i < slotCount; i++) {
			Slot slot = menu.slots.get(i);
			if (i >= FIRST_ITEM_SLOT && i < lastItemSlot) {
				int itemIdx = i - FIRST_ITEM_SLOT;
				int col = itemIdx % 9;
				int row = itemIdx / 9;
				int sx = detailX + 4 + col * 18 + 1;
				int sy = detailY + 12 + 4 + row * 18 + 1;
				((SlotAccessor) slot).bax$setX(sx - this.leftPos);
				((SlotAccessor) slot).bax$setY(sy - this.topPos);
			} else {
				((SlotAccessor) slot).bax$setX(-999);
				((SlotAccessor) slot).bax$setY(-999);
			}
		}
	}

	@Override
	protected void onInventoryChanged() {
		if (isHub) {
			tryScanHub();
			return;
		}
		int itemSlotCount = itemRows * 9;
		ItemStack[] items = new ItemStack[itemSlotCount];
		for (int i = 0; i < itemSlotCount; i++)
			items[i] = getSlotStack(FIRST_ITEM_SLOT + i);
		if (currentPageId != null)
			StoragePageCache.store(currentPageId, items, itemRows);
	}

	private void tryScanHub() {
		if (hubScanned)
			return;
		int totalSlots = getContainerSlotCount();
		int ecFilled = 0;
		for (int slot = 9; slot <= 17 && slot < totalSlots; slot++)
			if (!getSlotStack(slot).isEmpty())
				ecFilled++;
		int bpFilled = 0;
		for (int slot = 27; slot <= 44 && slot < totalSlots; slot++)
			if (!getSlotStack(slot).isEmpty())
				bpFilled++;
		// The scan waits until all 9 ender chest slots and all 18 backpack slots hold something.
		// Partly synced hub contents would otherwise record too few unlocked pages, and hubScanned
		// would stop a rescan.
		if (ecFilled < 9 || bpFilled < 18)
			return;
		scanForAvailablePages();
		hubScanned = true;
		pages = StoragePageCache.getKnownPages();
		// Invalidate the cached layout so the new pages lay out on the next frame even if the
		// window size didn't change.
		lastLayoutW = -1;
	}

	private void scanForAvailablePages() {
		int totalSlots = getContainerSlotCount();
		List<Integer> unlockedEc = new ArrayList<>();
		for (int slot = 9; slot <= 17 && slot < totalSlots; slot++) {
			// Hub slots 9–17 map to ender chest pages 1–9; slots 27–44 below map to backpack slots
			// 1–18.
			int pageNum = slot - 9 + 1;
			ItemStack stack = getSlotStack(slot);
			if (!stack.isEmpty()) {
				String name = StringUtils.noColorCodes(stack.getHoverName().getString()).trim();
				StoragePageId ecId = new StoragePageId(StoragePageId.Type.ENDER_CHEST, pageNum);
				StoragePageCache.setPageIcon(ecId, stack);
				// An icon is stored for every filled slot, but only names that read as an unlocked
				// page become known pages.
				if (isUnlockedByName(name))
					unlockedEc.add(pageNum);
			}
		}
		List<Integer> unlockedBp = new ArrayList<>();
		for (int slot = 27; slot <= 44 && slot < totalSlots; slot++) {
			int bpNum = slot - 27 + 1;
			ItemStack stack = getSlotStack(slot);
			if (!stack.isEmpty()) {
				String name = StringUtils.noColorCodes(stack.getHoverName().getString()).trim();
				StoragePageId bpId = new StoragePageId(StoragePageId.Type.BACKPACK, bpNum);
				StoragePageCache.setPageIcon(bpId, stack);
				if (isUnlockedByName(name))
					unlockedBp.add(bpNum);
			}
		}
		StoragePageCache.loadIfNeeded();
		StoragePageCache.setEcPages(unlockedEc);
		StoragePageCache.setBpSlots(unlockedBp);
	}

	private boolean isUnlockedByName(String name) {
		if (name.isEmpty())
			return false;
		if (name.startsWith("Ender Chest Page"))
			return true;
		// The "Empty" prefix is ruled out by name, so an empty backpack slot never counts as
		// unlocked.
		return name.startsWith("Backpack Slot") && !name.startsWith("Empty Backpack Slot");
	}

	protected void extractTooltip(GuiGraphicsExtractor context, int mouseX, int mouseY) {
		// Suppressed — tooltips are drawn in renderCustomContent.
	}

	@Override
	public void extractContents(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
		restorePendingCursor();
		tickSettle();
		// The ease closes 30% of the gap per frame, scaled by the frame delta, and snaps once
		// within 1 px so it cannot creep forever.
		float diff = gridScrollTarget - gridScrollOffset;
		if (Math.abs(diff) < 1)
			gridScrollOffset = gridScrollTarget;
		else
			gridScrollOffset += diff * 0.3f * delta;

		if (isFancy()) {
			ensureLayout();
			// Slots are repositioned every frame because the scroll offset and the selection can
			// change between frames.
			positionUnifiedSlots();
			// Clip cell backgrounds to the grid viewport; live slots render later.
			context.enableScissor(gridX - 2, gridY, gridX + gridW + 2, gridBottom);
			drawAllCellBackgrounds(context);
			context.disableScissor();
			drawPlayerInventoryBackground(context, invX, invY, false);
			extractVanillaContents(context, mouseX, mouseY, delta);
		} else {
			positionDetailSlots();
			drawDetailBackground(context);
			drawPlayerInventoryBackground(context, detailInvX, detailInvY);
			extractVanillaContents(context, mouseX, mouseY, delta);
		}
	}

	/** Panel and slot backgrounds for every visible cell; live slots render in the vanilla pass. */
	private void drawAllCellBackgrounds(GuiGraphicsExtractor context) {
		for (int i = 0; i < displayedPages.size(); i++) {
			int cy = cellTopY(i);
			if (cy + cellH < gridY || cy > gridBottom)
				continue;
			drawPageCellPanel(context, cellX(i), cy, displayedPages.get(i),
					rowsForCell(displayedPages.get(i)));
		}
	}

	/**
	 * Rows a cell actually occupies: the live page's real height when it's open, else the
	 * cache's. Keeps the backdrop and the item grid drawing the same size.
	 */
	private int rowsForCell(StoragePageId pageId) {
		// Only the live open page uses itemRows; every other cell uses the cached row count.
		if (liveActive() && pageId.equals(selectedPage))
			return itemRows;
		return cellRowsFor(pageId);
	}

	private void drawDetailBackground(GuiGraphicsExtractor context) {
		int detailPageH = pageH + 12;
		drawVanillaPanel(context, detailX, detailY, pageW, detailPageH);
		for (int row = 0; row < itemRows; row++)
			for (int col = 0; col < 9; col++) {
				int sx = detailX + 4 + col * 18 + 1;
				int sy = detailY + 12 + 4 + row * 18 + 1;
				drawVanillaSlot(context, sx, sy);
			}
	}

	@Override
	protected void renderCustomContent(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
		if (isFancy()) {
			renderUnified(context, mouseX, mouseY);
			return;
		}

		// Detail view.
		renderSearchBar(context, mouseX, mouseY);
		if (pages.isEmpty())
			return;

		activeTooltip = null;
		renderDetailView(context, mouseX, mouseY);

		if (!searchText.isEmpty() && !isContainerSearch())
			renderGlobalSearchPopup(context, mouseX, mouseY);

		ItemStack carried = menu.getCarried();
		if (!carried.isEmpty()) {
			context.item(carried, mouseX - 8, mouseY - 8);
			context.itemDecorations(font, carried, mouseX - 8, mouseY - 8);
		}
		renderActiveTooltip(context, mouseX, mouseY);
	}

	// Fancy view rendering.
	private void renderUnified(GuiGraphicsExtractor context, int mouseX, int mouseY) {
		ensureLayout();
		renderSearchBar(context, mouseX, mouseY);
		if (pages.isEmpty())
			return;

		activeTooltip = null;
		// Cell chrome and the page selector; live-cell item slots render in the vanilla slot layer.
		renderGridCells(context, mouseX, mouseY);
		renderNavPanel(context, mouseX, mouseY);

		// Used for the live slot hover; cell previews set their own tooltip.
		if (activeTooltip == null)
			buildSlotTooltip();
		ItemStack carried = menu.getCarried();
		if (!carried.isEmpty()) {
			context.item(carried, mouseX - 8, mouseY - 8);
			context.itemDecorations(font, carried, mouseX - 8, mouseY - 8);
		}
		renderActiveTooltip(context, mouseX, mouseY);
	}

	private void renderGridCells(GuiGraphicsExtractor context, int mouseX, int mouseY) {
		context.enableScissor(gridX - 2, gridY, gridX + gridW + 2, gridBottom);
		boolean live = liveActive() && selectedCellVisible();
		String query = searchText.isEmpty() ? null : searchText.toLowerCase();
		for (int i = 0; i < displayedPages.size(); i++) {
			int cx = cellX(i);
			int cy = cellTopY(i);
			if (cy + cellH < gridY || cy > gridBottom)
				continue;
			StoragePageId pageId = displayedPages.get(i);
			boolean isSelected = pageId.equals(selectedPage);
			// Only the live, visible selected cell skips the preview; its items come from the real
			// slots in the vanilla pass.
			boolean fromCache = !isSelected || !live;
			if (fromCache)
				renderCellPreview(context, cx, cy, pageId);
			// Highlight matching slots while a query is active.
			if (query != null)
				drawMatchHighlights(context, cx, cy, pageId, query);
			if (isSelected)
				StorageRenderUtils.drawBorder(context, cx, cy, pageW, cellH, 0xFF5B8DEF);
			// A cell being served live renders its slots in the vanilla pass; cached cells get a tooltip here.
			if (fromCache && mouseX >= cx && mouseX < cx + pageW
					&& mouseY >= cy + cellHeaderH && mouseY < cy + cellH
					&& mouseY >= gridY && mouseY < gridBottom)
				cellPreviewTooltip(cx, cy, pageId, mouseX, mouseY);
		}
		context.disableScissor();

		// Scrollbar when the grid overflows the viewport.
		int gap = 8;
		int rows = (int) Math.ceil((double) displayedPages.size() / gridCols);
		int contentH = rows * (cellH + gap) - gap;
		if (contentH > gridH)
			StorageRenderUtils.renderScrollbar(context, gridX + gridW + 2, gridY, 3, gridH,
					gridH, contentH, gridScrollOffset);
	}

	/** A cell's panel and slot grid at the page's row count. */
	private void drawPageCellPanel(GuiGraphicsExtractor context, int cx, int cy, StoragePageId pageId, int realRows) {
		int rows = realRows > 0 ? realRows : cellRowsFor(pageId);
		drawVanillaPanel(context, cx, cy, pageW, cellH);
		drawSlotGrid(context, cx + 4, cy + cellHeaderH + 4, 9, rows);
	}

	/** Tints the slots of a cached page that match the query. */
	private void drawMatchHighlights(GuiGraphicsExtractor context, int cx, int cy,
			StoragePageId pageId, String query) {
		StoragePageCache.CachedPage cached = StoragePageCache.get(pageId);
		if (cached == null || cached.items() == null)
			return;
		ItemStack[] items = cached.items();
		int rows = cached.rows();
		for (int i = 0; i < items.length && i < rows * 9; i++) {
			ItemStack s = items[i];
			if (s == null || s.isEmpty() || !StorageSearch.matches(s, query))
				continue;
			int col = i % 9, row = i / 9;
			int sx = cx + 4 + col * 18 + 1;
			int sy = cy + cellHeaderH + 4 + row * 18 + 1;
			// Translucent green over each match.
			context.fill(sx, sy, sx + 16, sy + 16, 0x6000FF00);
		}
	}

	/** Cached row count, defaulting to 5 for a page that has never been cached. */
	private int cellRowsFor(StoragePageId pageId) {
		StoragePageCache.CachedPage cached = StoragePageCache.get(pageId);
		return cached != null ? cached.rows() : 5;
	}

	private void renderCellPreview(GuiGraphicsExtractor context, int cx, int cy, StoragePageId pageId) {
		StoragePageCache.CachedPage cached = StoragePageCache.get(pageId);
		if (cached == null || cached.items() == null)
			return;
		int slotsX = cx + 4;
		int slotsY = cy + cellHeaderH + 4;
		int hudW = 18 * 9 + 8;
		int hudH = cached.rows() * 18 + 8;
		// The current scissor and a copy of the pose are passed so that the picture-in-picture
		// preview is clipped and placed like the rest of the grid.
		ScreenRectangle scissor = context.scissorStack.peek();
		Matrix3x2f pose = new Matrix3x2f(context.pose());
		StoragePreviewRenderState state = new StoragePreviewRenderState(
				cached.items(), cached.rows(), 9, 1.0F, pose, scissor,
				slotsX - 4, slotsY - 4, slotsX - 4 + hudW, slotsY - 4 + hudH);
		context.guiRenderState.addPicturesInPictureState(state);
		// The preview draws the items only; stack counts are drawn here.
		ItemStack[] items = cached.items();
		for (int i = 0; i < items.length && i < cached.rows() * 9; i++) {
			if (items[i] == null || items[i].isEmpty() || items[i].getCount() <= 1)
				continue;
			int col = i % 9, row = i / 9;
			int slotX = slotsX + col * 18 + 1;
			int slotY = slotsY + row * 18 + 1;
			String count = String.valueOf(items[i].getCount());
			context.text(font, count, slotX + 17 - font.width(count), slotY + 9, 0xFFFFFFFF, true);
		}
	}

	/** Tooltip for a cache-preview cell under the cursor; the live cell gets the vanilla one. */
	private void cellPreviewTooltip(int cx, int cy, StoragePageId pageId, int mouseX, int mouseY) {
		StoragePageCache.CachedPage cached = StoragePageCache.get(pageId);
		if (cached == null || cached.items() == null)
			return;
		int slotsX = cx + 4;
		int slotsY = cy + cellHeaderH + 4;
		// Integer division maps the pointer into 18 px slot steps. Points left of or above the
		// grid can truncate to 0, so the index is checked against the item array as well.
		int col = (mouseX - slotsX) / 18;
		int row = (mouseY - slotsY) / 18;
		if (col < 0 || col >= 9 || row < 0 || row >= cached.rows())
			return;
		int idx = row * 9 + col;
		if (idx >= cached.items().length)
			return;
		ItemStack stack = cached.items()[idx];
		if (stack == null || stack.isEmpty())
			return;
		activeTooltip = StorageRenderUtils.getItemTooltipLines(stack);
	}

	private void renderNavPanel(GuiGraphicsExtractor context, int mouseX, int mouseY) {
		renderPageSelector(context, navX, navY, navPanelH, mouseX, mouseY);
	}

	private void renderSelectorPreview(GuiGraphicsExtractor context, StoragePageId pageId, int mouseX, int mouseY) {
		StoragePageCache.CachedPage cached = StoragePageCache.get(pageId);
		if (cached == null || cached.items() == null)
			return;
		int previewRows = cached.rows();
		int previewH = previewRows * 18 + 8;
		int gap = 12;
		int px = mouseX + gap;
		// The preview flips to the left of the cursor when the right side would run off-screen,
		// then is clamped 4 px inside the screen.
		if (px + pageW > this.width - 4)
			px = mouseX - gap - pageW;
		px = Math.max(4, px);
		int py = mouseY - 4;
		if (py + previewH > this.height - 4)
			py = this.height - 4 - previewH;
		py = Math.max(4, py);
		drawVanillaPanel(context, px, py, pageW, previewH);
		drawSlotGrid(context, px + 4, py + 4, 9, previewRows);
		ScreenRectangle scissor = context.scissorStack.peek();
		Matrix3x2f pose = new Matrix3x2f(context.pose());
		StoragePreviewRenderState state = new StoragePreviewRenderState(
				cached.items(), cached.rows(), 9, 1.0F, pose, scissor,
				px, py, px + pageW, py + previewH);
		context.guiRenderState.addPicturesInPictureState(state);
		ItemStack[] items = cached.items();
		for (int i = 0; i < items.length && i < cached.rows() * 9; i++) {
			if (items[i] == null || items[i].isEmpty() || items[i].getCount() <= 1)
				continue;
			int col = i % 9, row = i / 9;
			int slotX = px + 4 + col * 18 + 1;
			int slotY = py + 4 + row * 18 + 1;
			String count = String.valueOf(items[i].getCount());
			context.text(font, count, slotX + 17 - font.width(count), slotY + 9, 0xFFFFFFFF, true);
		}
	}

	/** Page-selector grid (9 EC slots, 18 BP slots), active cell lime with count, hover highlight. */
	private void renderPageSelector(GuiGraphicsExtractor context, int psX, int psY, int pageSelectorH, int mouseX, int mouseY) {
		drawVanillaPanel(context, psX, psY, pageW, pageSelectorH);
		// Slot grid centred in the panel.
		int slotsStartX = psX + (pageW - 18 * 9) / 2;
		int slotsStartY = psY + 4;
		drawSlotGrid(context, slotsStartX, slotsStartY, 9, 3);
		StorageRenderUtils.SplitPages split = StorageRenderUtils.splitByType(
				StoragePageCache.getKnownPages());
		ItemStack limeDye = new ItemStack(Items.DYE.lime());
		StoragePageId hoveredSelectorPage = null;
		for (int i = 0; i < 9; i++) {
			int sx = slotsStartX + i * 18 + 1;
			int sy = slotsStartY + 1;
			boolean hasPage = i < split.ec().size();
			// In fancy mode the highlight follows the pending selection, not the page that is
			// actually open, so clicks show at once.
			boolean active = hasPage && split.ec().get(i).equals(isFancy() ? selectedPage : currentPageId);
			boolean hovered = hasPage && mouseX >= sx && mouseX < sx + 16
				&& mouseY >= sy && mouseY < sy + 16;
			if (active)
				context.fill(sx + 1, sy + 1, sx + 15, sy + 15, 0xFF323740);
			if (hasPage) {
				if (active) {
					// The lime dye's stack count shows the page number. A count of 1 would show no
					// number, so "1" is drawn by hand below.
					limeDye.setCount(split.ec().get(i).index());
					ItemRenderUtils.renderItem(context, limeDye, sx, sy);
					context.itemDecorations(font, limeDye, sx, sy);
					if (limeDye.getCount() == 1)
						context.text(font, "1", sx + 17 - font.width("1"), sy + 9, 0xFFFFFFFF, true);
				} else {
					ItemStack icon = StoragePageCache.getPageIcon(split.ec().get(i));
					if (!icon.isEmpty()) {
						ItemRenderUtils.renderItem(context, icon, sx, sy);
						context.itemDecorations(font, icon, sx, sy);
					}
				}
				// Hover highlight.
				if (hovered) {
					context.fill(sx + 1, sy + 1, sx + 15, sy + 15, 0x40FFFFFF);
					hoveredSelectorPage = split.ec().get(i);
				}
			}
		}
		for (int i = 0; i < 18; i++) {
			int col = i % 9;
			int row = 1 + i / 9;
			int sx = slotsStartX + col * 18 + 1;
			int sy = slotsStartY + row * 18 + 1;
			boolean hasPage = i < split.bp().size();
			boolean active = hasPage && split.bp().get(i).equals(isFancy() ? selectedPage : currentPageId);
			boolean hovered = hasPage && mouseX >= sx && mouseX < sx + 16
				&& mouseY >= sy && mouseY < sy + 16;
			if (active)
				context.fill(sx + 1, sy + 1, sx + 15, sy + 15, 0xFF323740);
			if (hasPage) {
				if (active) {
					limeDye.setCount(split.bp().get(i).index());
					ItemRenderUtils.renderItem(context, limeDye, sx, sy);
					context.itemDecorations(font, limeDye, sx, sy);
					if (limeDye.getCount() == 1)
						context.text(font, "1", sx + 17 - font.width("1"), sy + 9, 0xFFFFFFFF, true);
				} else {
					ItemStack icon = StoragePageCache.getPageIcon(split.bp().get(i));
					if (!icon.isEmpty()) {
						ItemRenderUtils.renderItem(context, icon, sx, sy);
						context.itemDecorations(font, icon, sx, sy);
					}
				}
				if (hovered) {
					context.fill(sx + 1, sy + 1, sx + 15, sy + 15, 0x40FFFFFF);
					hoveredSelectorPage = split.bp().get(i);
				}
			}
		}
		if (hoveredSelectorPage != null)
			renderSelectorPreview(context, hoveredSelectorPage, mouseX, mouseY);
	}

	private void renderDetailView(GuiGraphicsExtractor context, int mouseX, int mouseY) {
		String label = StoragePageCache.getDisplayName(currentPageId);
		int headerY = detailY + 4;
		context.text(font, label, detailX + 4, headerY, 0xFFE7E9EC, false);
		// Page-selector panel lives above the detail page.
		int pageSelectorH = 62;
		int psX = detailX;
		int psY = detailY - 8 - pageSelectorH;
		renderPageSelector(context, psX, psY, pageSelectorH, mouseX, mouseY);

		// Build tooltip before stack renders on top.
		if (activeTooltip == null)
			buildSlotTooltip();

		// Container search: tint the matching slots of the open page.
		if (isContainerSearch() && !searchText.isEmpty()) {
			String query = searchText.toLowerCase();
			for (int row = 0; row < itemRows; row++)
				for (int col = 0; col < 9; col++) {
					int hx = detailX + 4 + col * 18 + 1;
					int hy = detailY + 12 + 4 + row * 18 + 1;
					ItemStack stack = getSlotStack(FIRST_ITEM_SLOT + row * 9 + col);
					if (stack != null && !stack.isEmpty() && StorageSearch.matches(stack, query))
						context.fill(hx + 1, hy + 1, hx + 15, hy + 15, 0x6000FF00);
				}
		}
		// Slot picked from the global search popup.
		if (highlightPageId != null && highlightSlotIdx >= 0 && highlightPageId.equals(currentPageId)) {
			int col = highlightSlotIdx % 9;
			int row = highlightSlotIdx / 9;
			int hx = detailX + 4 + col * 18 + 1;
			int hy = detailY + 12 + 4 + row * 18 + 1;
			context.fill(hx + 1, hy + 1, hx + 15, hy + 15, 0x6000FF00);
		}
	}

	// Search bar & popups.
	private void renderSearchBar(GuiGraphicsExtractor context, int mouseX, int mouseY) {
		// Expand on focus/content (always, in Fancy and container mode); collapse otherwise.
		boolean expanded = searchFocused || !searchText.isEmpty() || isContainerSearch() || isFancy();
		int collapsedW = font.width("Search...") + 10;
		int sbw = expanded ? searchBarW : collapsedW;
		// The bar stays fixed to its right edge, so it grows to the left when it expands.
		int sbx = searchBarX + searchBarW - sbw;
		int sby = searchBarY;
		int sbh = StorageConstants.SEARCH_BAR_H;
		activeSearchX = sbx;
		activeSearchW = sbw;
		context.fill(sbx, sby, sbx + sbw, sby + sbh, searchFocused ? 0xFF1B1D21 : 0xFF212429);
		drawPanelBorder(context, sbx, sby, sbw, sbh);
		int textX = sbx + 4;
		int textY = sby + (sbh - font.lineHeight) / 2 + 1;
		// Clip to the field so overflowing text is hidden.
		context.enableScissor(sbx + 1, sby + 1, sbx + sbw - 1, sby + sbh - 1);
		if (searchText.isEmpty() && !searchFocused) {
			context.text(font, "Search...", textX, textY, 0xFF9DA3AC, false);
		} else {
			context.text(font, searchText, textX, textY, 0xFFE7E9EC, false);
			if (searchFocused) {
				boolean blink = (System.currentTimeMillis() - searchCursorBlink) % 1000 < 500;
				if (blink) {
					// searchCursorPos must stay within 0..searchText.length(); every edit path
					// below keeps it there.
					int cursorX = textX + font.width(searchText.substring(0, searchCursorPos));
					context.fill(cursorX, textY, cursorX + 1, textY + font.lineHeight, 0xFFE7E9EC);
				}
			}
		}
		context.disableScissor();
	}

	/** Centred panel of matching slots below the search bar. */
	private void renderSearchResults(GuiGraphicsExtractor context, int mouseX, int mouseY) {
		int rpy = searchBarY + 16 + 6;
		int panelRefW = isFancy() ? gridW : pageW;
		int searchCols = Math.max(1, (panelRefW - 8) / 18);
		int panelW = searchCols * 18 + 8;
		int rpx = (this.width - panelW) / 2;
		int bottomLimit = isFancy() ? gridBottom : this.height - 4;
		int availH = bottomLimit - rpy;
		int headerH = 12;
		int slotsAreaH = availH - headerH - 8;
		int visibleRows = Math.max(1, slotsAreaH / 18);
		int panelH = visibleRows * 18 + 8 + headerH;
		drawVanillaPanel(context, rpx, rpy, panelW, panelH);
		String label = searchResults.size() + " results";
		int labelW = font.width(label);
		context.text(font, label, rpx + (panelW - labelW) / 2, rpy + (headerH - font.lineHeight) / 2 + 1, 0xFFE7E9EC, false);
		float sdiff = searchScrollTarget - searchScrollOffset;
		if (Math.abs(sdiff) < 1)
			searchScrollOffset = searchScrollTarget;
		else
			searchScrollOffset += sdiff * 0.3f;
		// Row count is at least 1, so an empty result list still yields a valid scroll range of 0.
		int totalRows = Math.max(1, (searchResults.size() + searchCols - 1) / searchCols);
		int contentH = totalRows * 18;
		int scrollableH = visibleRows * 18;
		float maxScroll = Math.max(0, contentH - scrollableH);
		searchScrollTarget = Math.max(0, Math.min(searchScrollTarget, maxScroll));
		searchScrollOffset = Math.max(0, Math.min(searchScrollOffset, maxScroll));
		int slotsStartY = rpy + headerH + 4;
		context.enableScissor(rpx, slotsStartY, rpx + panelW, slotsStartY + scrollableH);
		int scrollY = (int) searchScrollOffset;
		for (int i = 0; i < searchResults.size(); i++) {
			int col = i % searchCols, row = i / searchCols;
			int ix = rpx + 4 + col * 18 + 1, iy = slotsStartY + row * 18 + 1 - scrollY;
			if (iy + 16 < slotsStartY || iy > slotsStartY + scrollableH)
				continue;
			SearchHit hit = searchResults.get(i);
			drawVanillaSlot(context, ix, iy);
			ItemRenderUtils.renderItem(context, hit.stack(), ix, iy);
			if (hit.stack().getCount() > 1) {
				String count = String.valueOf(hit.stack().getCount());
				context.text(font, count, ix + 17 - font.width(count), iy + 9, 0xFFFFFFFF, true);
			}
			boolean hovered = mouseX >= ix && mouseX < ix + 16 && mouseY >= iy && mouseY < iy + 16
				&& mouseY >= slotsStartY && mouseY < slotsStartY + scrollableH;
			if (hovered) {
				context.fill(ix + 1, iy + 1, ix + 15, iy + 15, 0x80FFFFFF);
				List<Component> lines = StorageRenderUtils.getItemTooltipLines(hit.stack());
				if (lines != null) {
					lines.add(Component.literal(StoragePageCache.getDisplayName(hit.sourcePageId()))
						.withStyle(s -> s.withColor(0x8A8A96)));
					activeTooltip = lines;
				}
			}
		}
		context.disableScissor();
		if (contentH > scrollableH)
			StorageRenderUtils.renderScrollbar(context, rpx + panelW - 4, slotsStartY, 3, scrollableH,
					scrollableH, contentH, searchScrollOffset);
	}

	private void updateSearchResults() {
		searchResults.clear();
		if (searchText.isEmpty()) return;
		String query = searchText.toLowerCase();
		for (StoragePageId pageId : pages) {
			StoragePageCache.CachedPage cached = StoragePageCache.get(pageId);
			if (cached == null || cached.items() == null) continue;
			ItemStack[] items = cached.items();
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null && !items[i].isEmpty() && StorageSearch.matches(items[i], query))
					searchResults.add(new SearchHit(items[i], pageId, i));
			}
		}
	}

	/** Global search results in a popup below the search bar. */
	private void renderGlobalSearchPopup(GuiGraphicsExtractor context, int mouseX, int mouseY) {
		int detailPageH = pageH + 12;
		int px = activeSearchX;
		int py = searchBarY + 16 + 2;
		int pw = activeSearchW;
		// The popup reaches down to the bottom of the detail page.
		int ph = detailY + detailPageH - py;
		popupCols = Math.max(1, (pw - 8) / 18);
		popupX = px; popupY = py; popupW = pw; popupH = ph;
		context.fill(px, py, px + pw, py + ph, 0xFF16171A);
		StorageRenderUtils.drawBorder(context, px, py, pw, ph, 0xFF34383F);
		String label = searchResults.size() + " results";
		context.text(font, label, px + 4, py + 4, 0xFFE7E9EC, false);
		// The popup geometry above is stored even with no results, so click tests use current
		// bounds.
		if (searchResults.isEmpty()) return;

		int labelH = 12;
		int slotsY = py + labelH + 4;
		int slotsH = ph - labelH - 8;
		int visibleRows = Math.max(1, slotsH / 18);
		int totalRows = (searchResults.size() + popupCols - 1) / popupCols;
		int contentH = totalRows * 18;
		// This eases without frame delta, so its speed depends on frame rate, unlike the grid
		// scroll.
		float popScrollDiff = searchScrollTarget - searchScrollOffset;
		if (Math.abs(popScrollDiff) < 1) searchScrollOffset = searchScrollTarget;
		else searchScrollOffset += popScrollDiff * 0.3f;
		float maxScroll = Math.max(0, contentH - visibleRows * 18);
		searchScrollTarget = Math.max(0, Math.min(searchScrollTarget, maxScroll));
		searchScrollOffset = Math.max(0, Math.min(searchScrollOffset, maxScroll));
		int scrollY = (int) searchScrollOffset;

		context.enableScissor(px, slotsY, px + pw, slotsY + visibleRows * 18);
		for (int i = 0; i < searchResults.size(); i++) {
			int col = i % popupCols, row = i / popupCols;
			int ix = px + 4 + col * 18 + 1, iy = slotsY + row * 18 + 1 - scrollY;
			if (iy + 16 < slotsY || iy > slotsY + visibleRows * 18) continue;
			SearchHit hit = searchResults.get(i);
			drawVanillaSlot(context, ix, iy);
			ItemRenderUtils.renderItem(context, hit.stack(), ix, iy);
			if (hit.stack().getCount() > 1) {
				String count = String.valueOf(hit.stack().getCount());
				context.text(font, count, ix + 17 - font.width(count), iy + 9, 0xFFFFFFFF, true);
			}
			if (mouseX >= ix && mouseX < ix + 16 && mouseY >= iy && mouseY < iy + 16
				&& mouseY >= slotsY && mouseY < slotsY + visibleRows * 18) {
				context.fill(ix + 1, iy + 1, ix + 15, iy + 15, 0x80FFFFFF);
				List<Component> lines = StorageRenderUtils.getItemTooltipLines(hit.stack());
				if (lines != null) {
					lines.add(Component.literal(StoragePageCache.getDisplayName(hit.sourcePageId()))
						.withStyle(s -> s.withColor(0x8A8A96)));
					activeTooltip = lines;
				}
			}
		}
		context.disableScissor();
		if (contentH > visibleRows * 18)
			StorageRenderUtils.renderScrollbar(context, px + pw - 4, slotsY, 3, visibleRows * 18,
					visibleRows * 18, contentH, searchScrollOffset);
	}

	/** Vanilla styling routes to the game's own tooltip renderer; otherwise the custom box. */
	private void renderActiveTooltip(GuiGraphicsExtractor context, int mouseX, int mouseY) {
		if (activeTooltip == null) return;
		if (BaxClient.config.storage.tooltipStyle == BaxConfig.Storage.TooltipStyle.VANILLA) {
			context.setComponentTooltipForNextFrame(font, activeTooltip, mouseX, mouseY);
		} else {
			computeTooltipBounds(font, activeTooltip, mouseX, mouseY);
			renderTooltipBox(context, font, activeTooltip);
		}
	}

	/** Tooltip for the hovered slot, if it holds an item. */
	private void buildSlotTooltip() {
		if (hoveredSlot != null && hoveredSlot.hasItem())
			activeTooltip = StorageRenderUtils.getItemTooltipLines(hoveredSlot.getItem());
	}

	/** Uniform scale (0-1) applied when the tooltip is taller than the screen. */
	private float tooltipScale = 1.0f;

	private void computeTooltipBounds(Font font, List<Component> lines, int mouseX, int mouseY) {
		int pad = 6, lineH = font.lineHeight + 2;

		// Measure width and height of the tooltip before any scaling.
		int maxW = 0;
		for (Component line : lines) {
			int w = font.width(line);
			if (w > maxW) maxW = w;
		}
		tooltipW = maxW + pad * 2;
		tooltipH = lines.size() * lineH + pad * 2 - 2;

		// Keep a 4-pixel margin to the screen border.
		final int margin = 4;
		final int gapRight = 14;   // horizontal gap when placed normally (right)
		final int gapLeft  = 26;   // gap used when flipping to the left

		// Vertical room: if the tooltip is taller than the safe area, scale it
		// down uniformly (both axes by the same factor).
		int availableH = this.height - margin * 2;
		if (tooltipH > availableH) {
			// The scale is only ever lowered to fit the screen height, never raised. For 300 px
			// tall on a 240 px screen: (240 - 8) / 300 ≈ 0.77.
			tooltipScale = (float) availableH / tooltipH;
		} else {
			tooltipScale = 1.0f;
		}

		int visualW = (int) (tooltipW * tooltipScale);
		int visualH = (int) (tooltipH * tooltipScale);

		// Horizontal placement: prefer right of the cursor, flip to the left if
		// that would run off-screen.
		if (mouseX + gapRight + visualW + margin <= this.width) {
			tooltipX = mouseX + gapRight;
		} else {
			tooltipX = mouseX - gapLeft - visualW;
		}
		tooltipX = Math.max(margin, tooltipX);

		// Vertical placement: start just above the cursor, move up if the bottom
		// would go off-screen, then clamp to the top margin.
		tooltipY = Math.max(margin, Math.min(mouseY - 4, this.height - margin - visualH));
	}

	private void renderTooltipBox(GuiGraphicsExtractor context, Font font, List<Component> lines) {
		int pad = 6, lineH = font.lineHeight + 2;
		// Apply the shrink-to-fit scale via the matrix stack, anchored at the tooltip's
		// top-left corner so it stays where it was placed.
		if (tooltipScale < 1.0f) {
			context.pose().pushMatrix();
			context.pose().translate(tooltipX, tooltipY);
			context.pose().scale(tooltipScale, tooltipScale);
			context.pose().translate(-tooltipX, -tooltipY);
		}
		context.fill(tooltipX, tooltipY, tooltipX + tooltipW, tooltipY + tooltipH, StorageConstants.TOOLTIP_BG);
		StorageRenderUtils.drawBorder(context, tooltipX, tooltipY, tooltipW, tooltipH, StorageConstants.TOOLTIP_BORDER);
		int textY = tooltipY + pad;
		for (Component line : lines) {
			context.text(font, line, tooltipX + pad, textY, 0xFFFFFFFF, false);
			textY += lineH;
		}
		if (tooltipScale < 1.0f)
			context.pose().popMatrix();
	}

	@Override
	protected boolean onCustomClick(double mouseX, double mouseY) {
		int mx = (int) mouseX, my = (int) mouseY;

		if (isFancy())
			return handleUnifiedClick(mx, my);

		// Search bar focus.
		boolean clickedSearchBar = mx >= activeSearchX && mx < activeSearchX + activeSearchW
			&& my >= searchBarY && my < searchBarY + StorageConstants.SEARCH_BAR_H;
		if (clickedSearchBar) {
			searchFocused = true;
			searchCursorBlink = System.currentTimeMillis();
			return true;
		}
		// Any click away from the bar drops focus, but the click still goes on to be handled
		// below.
		if (searchFocused)
			searchFocused = false;

		// Global popup intercepts the click if open (global mode only — container mode has no popup).
		if (!searchText.isEmpty() && !isContainerSearch() && handleGlobalPopupClick(mx, my))
			return true;

		// Any click not consumed by the popup clears the popup's slot highlight.
		highlightPageId = null;
		highlightSlotIdx = -1;

		// Page selector.
		return handleDetailClick(mx, my);
	}

	/**
	 * Fancy-mode clicks: search bar, page selector, then grid cells. A click on the live selected
	 * cell falls through to the normal slot handling.
	 */
	private boolean handleUnifiedClick(int mx, int my) {
		boolean clickedSearchBar = mx >= activeSearchX && mx < activeSearchX + activeSearchW
				&& my >= searchBarY && my < searchBarY + StorageConstants.SEARCH_BAR_H;
		if (clickedSearchBar) {
			searchFocused = true;
			searchCursorBlink = System.currentTimeMillis();
			return true;
		}
		if (searchFocused)
			searchFocused = false;
		highlightPageId = null;
		highlightSlotIdx = -1;
		if (mx >= navX && mx < navX + pageW && my >= navY && my < navY + navPanelH) {
			StoragePageId navClicked = hitPageSelector(mx, my, navX, navY);
			if (navClicked != null) {
				// Jumping from the page selector drops any live search so the grid shows every page.
				navigateToPage(navClicked, false);
			}
			// The whole selector panel swallows the click, even over empty slots.
			return true;
		}
		StoragePageId cell = hitGridCell(mx, my);
		if (cell != null) {
			// The live selected cell passes through to slot handling; any other cell selects
			// that page, keeping the current search.
			if (cell.equals(selectedPage) && liveActive())
				return false;
			navigateToPage(cell);
			return true;
		}
		// Everything else falls through.
		return false;
	}

	/** Which grid cell a point lands on, or null for gutters and empty space. */
	private StoragePageId hitGridCell(int mx, int my) {
		// The edges are inclusive, so a click exactly on gridX + gridW or on gridBottom is still
		// tested; the gap checks below reject it if it falls outside a cell.
		if (mx < gridX || mx > gridX + gridW || my < gridY || my > gridBottom)
			return null;
		int gap = 8;
		int relX = mx - gridX;
		int col = relX / (pageW + gap);
		if (col >= gridCols)
			return null;
		// Reject clicks in the gap between columns.
		if (relX - col * (pageW + gap) > pageW)
			return null;
		// Click rows use the same truncated scroll offset as drawing, so hits line up with what is
		// shown.
		int relY = my - gridY + (int) gridScrollOffset;
		int row = relY / (cellH + gap);
		if (relY - row * (cellH + gap) > cellH)
			return null;
		int idx = row * gridCols + col;
		return (idx >= 0 && idx < displayedPages.size()) ? displayedPages.get(idx) : null;
	}

	/**
	 * Page-selector grid hit-test. Mirrors renderPageSelector's layout (EC row on
	 * top + 2x9 BP grid underneath) so clicks resolve to the same page
	 * that's been drawn. Returns null if the point isn't over any slot.
	 */
	private StoragePageId hitPageSelector(int mx, int my, int psX, int psY) {
		int slotsStartX = psX + (pageW - 18 * 9) / 2;
		int slotsStartY = psY + 4;
		StorageRenderUtils.SplitPages split = StorageRenderUtils.splitByType(
				StoragePageCache.getKnownPages());

		for (int i = 0; i < split.ec().size(); i++) {
			// Hit boxes cover the full 18 px step, while hover highlights in renderPageSelector
			// use only the 16 px inside.
			int sx = slotsStartX + i * 18;
			int sy = slotsStartY;
			if (mx >= sx && mx < sx + 18 && my >= sy && my < sy + 18)
				return split.ec().get(i);
		}
		for (int i = 0; i < split.bp().size(); i++) {
			int col = i % 9;
			int row = 1 + i / 9;
			int sx = slotsStartX + col * 18;
			int sy = slotsStartY + row * 18;
			if (mx >= sx && mx < sx + 18 && my >= sy && my < sy + 18)
				return split.bp().get(i);
		}
		return null;
	}

	/**
	 * A click on a result in the popup clears the search, marks the clicked slot for
	 * highlighting and jumps to its page. Returns true only if a result was hit.
	 */
	private boolean handleGlobalPopupClick(int mx, int my) {
		int labelH = 12;
		int slotsY = popupY + labelH + 4;
		int scrollY = (int) searchScrollOffset;
		int slotsH = popupH - labelH - 8;
		int visibleRows = Math.max(1, slotsH / 18);
		int slotsEndY = slotsY + visibleRows * 18;
		for (int i = 0; i < searchResults.size(); i++) {
			int col = i % popupCols, row = i / popupCols;
			int ix = popupX + 4 + col * 18 + 1, iy = slotsY + row * 18 + 1 - scrollY;
			if (mx >= ix && mx < ix + 16 && my >= iy && my < iy + 16
				&& my >= slotsY && my < slotsEndY) {
				SearchHit hit = searchResults.get(i);
				highlightPageId = hit.sourcePageId();
				highlightSlotIdx = hit.slotIndex();
				// The search is cleared before navigating, so the next screen carries no query.
				searchText = "";
				searchCursorPos = 0;
				searchResults.clear();
				if (!hit.sourcePageId().equals(currentPageId))
					navigateToPage(hit.sourcePageId());
				return true;
			}
		}
		return false;
	}
	@SuppressWarnings("unused")
	private boolean handleSearchResultClick(int mx, int my) {
		int panelRefW = isFancy() ? gridW : pageW;
		int searchCols = Math.max(1, (panelRefW - 8) / 18);
		int panelW = searchCols * 18 + 8;
		int rpx = (this.width - panelW) / 2;
		int rpy = searchBarY + 16 + 6;
		int slotsStartY = rpy + 12 + 4;
		int scrollY = (int) searchScrollOffset;

		for (int i = 0; i < searchResults.size(); i++) {
			int col = i % searchCols, row = i / searchCols;
			int ix = rpx + 4 + col * 18 + 1, iy = slotsStartY + row * 18 + 1 - scrollY;
			if (mx >= ix && mx < ix + 16 && my >= iy && my < iy + 16) {
				SearchHit hit = searchResults.get(i);
				StoragePageId target = hit.sourcePageId();
				highlightPageId = target;
				highlightSlotIdx = hit.slotIndex();
				searchText = "";
				searchCursorPos = 0;
				searchResults.clear();
				searchScrollOffset = 0;
				searchScrollTarget = 0;
				if (!target.equals(currentPageId))
					navigateToPage(target);
				return true;
			}
		}
		return false;
	}

	private boolean handleDetailClick(int mx, int my) {
		// Page-selector panel sits above detail view; click-to-navigate to any known page.
		int pageSelectorH = 62;
		int psX = detailX;
		int psY = detailY - 8 - pageSelectorH;
		if (mx >= psX && mx < psX + pageW && my >= psY && my < psY + pageSelectorH) {
			StoragePageId clicked = hitPageSelector(mx, my, psX, psY);
			// Clicking the page that is already open does nothing but still consumes the click.
			if (clicked != null && !clicked.equals(currentPageId))
				navigateToPage(clicked);
			return true;
		}
		return false;
	}

	/**
	 * Route to another page. Fancy mode just moves the selection (the real page is swapped only
	 * once input settles); otherwise the page command is sent. With keepSearch=false the current
	 * query is dropped.
	 */
	private void navigateToPage(StoragePageId target) {
		navigateToPage(target, true);
	}

	private void navigateToPage(StoragePageId target, boolean keepSearch) {
		// In fancy mode outside the hub, navigation only moves the selection and leaves the
		// command to tickSettle. The hub has no live page, so it always sends the command straight
		// away.
		if (isFancy() && !isHub) {
			if (!keepSearch && !searchText.isEmpty()) {
				searchText = "";
				searchCursorPos = 0;
				searchResults.clear();
			}
			if (target.equals(selectedPage))
				return;
			selectedPage = target;
			lastNavInputTime = System.currentTimeMillis();
			settleSent = false;
			scrollToSelected(false);
			return;
		}
		if (target.equals(currentPageId))
			return;
		// A global-popup click clears searchText before it calls here, so that path always hands
		// on null.
		pendingSearch = (keepSearch && !searchText.isEmpty()) ? searchText : null;
		// swapPending tells removed() that this close is a swap the screen started itself, so only
		// then is the cursor saved for the next screen.
		if (BaxClient.config.misc.noCursorReset)
			swapPending = true;
		ChatUtils.sendCommand(target.command());
	}

	/**
	 * Fancy-mode settle: after input idles, swap the real container to the selected page so we
	 * pick up its live items. A no-op in the other modes.
	 */
	private void tickSettle() {
		// At most one command is sent per selection: settleSent is reset only by navigateToPage,
		// so a page that never arrives is not requested again every frame.
		if (!isFancy() || isHub || settleSent)
			return;
		if (selectedPage == null || selectedPage.equals(currentPageId))
			return;
		// A command goes out only after SETTLE_MS (180 ms) with no navigation input. Fast key or
		// click steps therefore move only the highlight, not the server page.
		if (System.currentTimeMillis() - lastNavInputTime < SETTLE_MS)
			return;
		settleSent = true;
		settleTarget = selectedPage;
		// The query is carried into the next screen's constructor, so a search stays in place
		// across the reopen.
		pendingSearch = searchText.isEmpty() ? null : searchText;
		if (BaxClient.config.misc.noCursorReset)
			swapPending = true;
		ChatUtils.sendCommand(selectedPage.command());
	}

	/**
	 * Re-applies the cursor position saved before a page swap, then clears it. Runs on the first
	 * frame only.
	 */
	private void restorePendingCursor() {
		// This runs once per screen instance, even when nothing is restored, so the cursor is not
		// pinned again on later frames.
		if (cursorRestored)
			return;
		cursorRestored = true;
		if (!BaxClient.config.misc.noCursorReset)
			return;
		// NaN means no position was saved; both coordinates are cleared after use so the position
		// applies to one reopen only.
		if (Double.isNaN(pendingCursorX) || Double.isNaN(pendingCursorY))
			return;
		((CursorAccess) McClient.mc().mouseHandler).bax$setCursorPos(pendingCursorX, pendingCursorY);
		pendingCursorX = Double.NaN;
		pendingCursorY = Double.NaN;
	}

	@Override
	public boolean charTyped(CharacterEvent input) {
		char chr = (char) input.codepoint();
		// Control characters are ignored here; editing keys are handled in keyPressed.
		if (chr < 32)
			return false;
		if (searchFocused) {
			searchText = searchText.substring(0, searchCursorPos) + chr + searchText.substring(searchCursorPos);
			searchCursorPos++;
			searchCursorBlink = System.currentTimeMillis();
			updateSearchResults();
			return true;
		}
		return super.charTyped(input);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double h, double v) {
		// Scroll is consumed here and handled by the listener registered in init, so the
		// superclass never sees wheel input on this screen.
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent keyInput) {
		int keyCode = keyInput.key();
		int modifiers = keyInput.modifiers();
		boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;

		// While the field has focus, every key is consumed, including unbound ones, so typing
		// never triggers inventory or navigation keys.
		if (searchFocused) {
			if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
				// Esc clears the query and leaves the field.
				if (!searchText.isEmpty()) { searchText = ""; searchCursorPos = 0; searchResults.clear(); }
				searchFocused = false;
				return true;
			}
			if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
				searchFocused = false; // closes field; results stay visible
				return true;
			}
			// Ctrl+A only moves the cursor to the end; there is no selection.
			if (ctrl && keyCode == GLFW.GLFW_KEY_A) {
				searchCursorPos = searchText.length();
				searchCursorBlink = System.currentTimeMillis();
				return true;
			}
			if (ctrl && keyCode == GLFW.GLFW_KEY_C) {
				if (!searchText.isEmpty())
					McClient.setClipboard(searchText);
				return true;
			}
			if (ctrl && keyCode == GLFW.GLFW_KEY_V) {
				String clipboard = McClient.clipboard();
				if (clipboard != null && !clipboard.isEmpty()) {
					// Line breaks are removed from pasted text because the field is single-line.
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
					searchText = "";
					searchCursorPos = 0;
					searchCursorBlink = System.currentTimeMillis();
					updateSearchResults();
				}
				return true;
			}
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
			if (keyCode == GLFW.GLFW_KEY_LEFT && searchCursorPos > 0) {
				searchCursorPos--; searchCursorBlink = System.currentTimeMillis();
				return true;
			}
			if (keyCode == GLFW.GLFW_KEY_RIGHT && searchCursorPos < searchText.length()) {
				searchCursorPos++; searchCursorBlink = System.currentTimeMillis();
				return true;
			}
			if (keyCode == GLFW.GLFW_KEY_HOME) {
				searchCursorPos = 0; searchCursorBlink = System.currentTimeMillis();
				return true;
			}
			if (keyCode == GLFW.GLFW_KEY_END) {
				searchCursorPos = searchText.length(); searchCursorBlink = System.currentTimeMillis();
				return true;
			}
			return true;
		}

		// Esc with a query active clears the query and keeps the overlay open.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE && !searchText.isEmpty()) {
			searchText = "";
			searchCursorPos = 0;
			searchResults.clear();
			return true;
		}
		// With nothing to clear, Escape closes the overlay.
		if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
			onClose();
			return true;
		}
		// Navigation needs more than one known page and an open page, so it never runs from the
		// hub.
		if (pages.size() > 1 && currentPageId != null) {
			if (isFancy()) {
				// Grid navigation: left/right wrap through the displayed pages; up/down step a
				// whole row and stop at the edges. A live query walks the filtered grid.
				if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_A) {
					gridNavigate(-1, 0);
					return true;
				}
				if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_D) {
					gridNavigate(1, 0);
					return true;
				}
				if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_W) {
					gridNavigate(0, -1);
					return true;
				}
				if (keyCode == GLFW.GLFW_KEY_DOWN || keyCode == GLFW.GLFW_KEY_S) {
					gridNavigate(0, 1);
					return true;
				}
			} else if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_A) {
				StoragePageId prev = StoragePageCache.getAdjacentPage(currentPageId, -1);
				if (prev != null) navigateToPage(prev);
				return true;
			} else if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_D) {
				StoragePageId next = StoragePageCache.getAdjacentPage(currentPageId, 1);
				if (next != null) navigateToPage(next);
				return true;
			} else if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_W) {
				StoragePageId up = StoragePageCache.getVerticalAdjacentPage(currentPageId, -1);
				if (up != null) navigateToPage(up);
				return true;
			} else if (keyCode == GLFW.GLFW_KEY_DOWN || keyCode == GLFW.GLFW_KEY_S) {
				StoragePageId down = StoragePageCache.getVerticalAdjacentPage(currentPageId, 1);
				if (down != null) navigateToPage(down);
				return true;
			}
		}

		return super.keyPressed(keyInput);
	}

	/** Moves the selection one step in the displayed grid. */
	private void gridNavigate(int dCol, int dRow) {
		ensureLayout();
		int size = displayedPages.size();
		if (size == 0)
			return;
		// The pending selection is the base, so repeated steps build on each other before the
		// settle fires.
		StoragePageId base = selectedPage != null ? selectedPage : currentPageId;
		int idx = displayedPages.indexOf(base);
		if (idx < 0)
			return;
		int target;
		if (dRow != 0) {
			target = idx + dRow * gridCols;
			// Up and down stop at the edges; a last row with fewer cells makes down a no-op from
			// above its gaps.
			if (target < 0 || target >= size)
				return; // no page past the grid's top and bottom edges
		} else {
			target = Math.floorMod(idx + dCol, size); // rows end mid-row; walk them as a line
		}
		StoragePageId t = displayedPages.get(target);
		if (!t.equals(base))
			navigateToPage(t);
	}

	/**
	 * Order matters: the cursor must be read before the screen closes, and the open page must be
	 * stored before saveToDisk, or the disk copy misses the latest items.
	 */
	@Override
	public void removed() {
		if (swapPending && BaxClient.config.misc.noCursorReset) {
			pendingCursorX = McClient.mc().mouseHandler.xpos();
			pendingCursorY = McClient.mc().mouseHandler.ypos();
		}
		// This is cleared on every close so that a later close not started by this screen does not
		// save the cursor.
		swapPending = false;
		// Store the open page's items before the screen goes away.
		if (currentPageId != null) {
			int itemSlotCount = itemRows * 9;
			ItemStack[] items = new ItemStack[itemSlotCount];
			for (int i = 0; i < itemSlotCount; i++)
				items[i] = getSlotStack(FIRST_ITEM_SLOT + i);
			StoragePageCache.store(currentPageId, items, itemRows);
		}
		StoragePageCache.saveToDisk();
		super.removed();
	}

	/**
	 * This clears all static carry-over state so that a new storage session starts at the top with
	 * no selection, search or saved cursor.
	 */
	public static void resetScroll() {
		gridScrollOffset = 0;
		gridScrollTarget = 0;
		pendingViewMode = null;
		pendingSearch = null;
		pendingCursorX = Double.NaN;
		pendingCursorY = Double.NaN;
		swapPending = false;
		selectedPage = null;
		settleTarget = null;
		highlightPageId = null;
		highlightSlotIdx = -1;
	}
}
