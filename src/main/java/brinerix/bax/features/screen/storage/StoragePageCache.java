package brinerix.bax.features.screen.storage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;

import brinerix.bax.Bax;
import brinerix.bax.utils.DataPaths;

/**
 * Caches ItemStack contents of storage pages (ender chest pages and backpack slots)
 * together with the known page lists, and persists them to disk.
 */
public class StoragePageCache {

    /**
     * Items holds a private deep copy per slot; rows is the page height and timestamp is
     * milliseconds since the epoch at capture.
     */
    public record CachedPage(ItemStack[] items, int rows, long timestamp) {
    }

    /**
     * With access order set, removeEldestEntry evicts the least recently read or written page once
     * 51 entries exist.
     */
    private static final int MAX_CACHED_PAGES = 50;

    private static final Map<StoragePageId, CachedPage> cache =
        new LinkedHashMap<StoragePageId, CachedPage>(MAX_CACHED_PAGES + 1, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<StoragePageId, CachedPage> eldest) {
                return size() > MAX_CACHED_PAGES;
            }
        };

    /** Disk file path for persisted storage data. */
    private static final Path SAVE_PATH = DataPaths.STORAGE;

    // Dynamic page lists discovered from server pages (persisted with cache)
    private static final TreeSet<Integer> ecPages = new TreeSet<>();
    private static final TreeSet<Integer> bpSlots = new TreeSet<>();

    // Cached index-sorted page list; invalidated when ecPages or bpSlots change
    private static List<StoragePageId> knownPagesCache = null;

    // Whether we've loaded from disk this session
    private static boolean loadedFromDisk = false;

    /** Item stack icons for each known page (in memory only). */
    private static final Map<StoragePageId, ItemStack> pageIcons = new HashMap<>();

    /**
     * Store cached items for a page.
     */
    public static void store(StoragePageId id, ItemStack[] items, int rows) {
        // Deep copy to avoid stale references
        ItemStack[] copy = new ItemStack[items.length];
        // Items must not contain null; a null element throws here.
        for (int i = 0; i < items.length; i++) {
            copy[i] = items[i].copy();
        }
        // Storing a page also counts as access, so it becomes the newest entry for eviction.
        cache.put(id, new CachedPage(copy, rows, System.currentTimeMillis()));
    }

    /**
     * Get cached items for a page, or null if not cached.
     */
    public static CachedPage get(StoragePageId id) {
        // Reading a page also refreshes its recency in the access-ordered map.
        return cache.get(id);
    }

    /**
     * Set dynamic ender chest page indices discovered from the server.
     */
    public static void setEcPages(Collection<Integer> pages) {
        ecPages.clear();
        ecPages.addAll(pages);
        // The sorted page list is rebuilt lazily on the next getKnownPages call.
        knownPagesCache = null;
    }

    /**
     * Set dynamic backpack slot indices discovered from the server.
     */
    public static void setBpSlots(Collection<Integer> slots) {
        bpSlots.clear();
        bpSlots.addAll(slots);
        knownPagesCache = null;
    }

    /**
     * Set the icon for a page.
     */
    public static void setPageIcon(StoragePageId id, ItemStack icon) {
        pageIcons.put(id, icon);
    }

    /**
     * Get the icon for a page, or ItemStack.EMPTY if not found.
     */
    public static ItemStack getPageIcon(StoragePageId id) {
        return pageIcons.getOrDefault(id, ItemStack.EMPTY);
    }

    /**
     * Get the display name for the given page id. Returns {@link StoragePageId#label()}
     * for ender chest/backpack pages.
     */
    public static String getDisplayName(StoragePageId id) {
        return id.label();
    }

    /**
     * All known storage pages: ender chest pages sorted by index, followed by
     * backpack slots sorted by index.
     */
    public static List<StoragePageId> getKnownPages() {
        // The returned list is shared and mutable; callers must not change it.
        if (knownPagesCache != null) return knownPagesCache;
        // Build lists for both types and combine
        List<StoragePageId> pages = new ArrayList<>();
        // Ender chest pages come first, then backpacks, each ascending because both sets are
        // TreeSets.
        for (int p : ecPages) pages.add(new StoragePageId(StoragePageId.Type.ENDER_CHEST, p));
        for (int slot : bpSlots) pages.add(new StoragePageId(StoragePageId.Type.BACKPACK, slot));
        knownPagesCache = pages;
        return pages;
    }

    /**
     * Get the previous/next known page relative to {@code current}, wrapping around.
     * Returns null if at most one page exists or {@code current} is unknown.
     */
    public static StoragePageId getAdjacentPage(StoragePageId current, int direction) {
        List<StoragePageId> pages = getKnownPages();
        if (pages.size() <= 1) return null;
        int idx = pages.indexOf(current);
        if (idx < 0) return null;
        // floorMod wraps negative steps, e.g. idx 0, direction -1, size 5 gives 4.
        int target = Math.floorMod(idx + direction, pages.size());
        return pages.get(target);
    }

    /**
     * Get the vertically adjacent page, preserving column position.
     *
     * Layout: EC pages fill row 0 (top tabs). Backpacks fill rows 1-2
     * (bottom tabs). Returns null if the page is not found or there is no
     * page in the target row and column.
     */
    public static StoragePageId getVerticalAdjacentPage(StoragePageId current, int direction) {
        List<StoragePageId> known = getKnownPages();
        List<StoragePageId> ec = new ArrayList<>();
        List<StoragePageId> bp = new ArrayList<>();
        for (StoragePageId p : known) {
            if (p.type() == StoragePageId.Type.ENDER_CHEST) ec.add(p);
            else bp.add(p);
        }

        int col, gridRow;
        if (current.type() == StoragePageId.Type.ENDER_CHEST) {
            int idx = ec.indexOf(current);
            if (idx < 0) return null;
            // Ender chest pages are assumed to fit in row 0; an index of 9 or more still maps to a
            // column past the grid width.
            col = idx;  // EC fills row 0: col = index
            gridRow = 0;
        } else {
            int idx = bp.indexOf(current);
            if (idx < 0) return null;
            // Example: backpack index 11 gives column 2 and grid row 2.
            col = idx % StorageConstants.GRID_COLS;  // BP fills rows 1-2
            gridRow = 1 + idx / StorageConstants.GRID_COLS;
        }

        int targetRow = gridRow + direction;
        if (targetRow == 0 && col < ec.size()) return ec.get(col);
        // The column check keeps row 1 inside the grid width.
        if (targetRow == 1 && col < bp.size() && col < StorageConstants.GRID_COLS) return bp.get(col);
        if (targetRow == 2) {
            // Row 2 starts at backpack index 9, so column 2 there is index 11.
            int idx = StorageConstants.GRID_COLS + col;
            if (idx < bp.size()) return bp.get(idx);
        }

        return null;
    }

    /** Total number of known pages across both types. */
    public static int pageCount() {
        return ecPages.size() + bpSlots.size();
    }

    // === Persistence ===

    /**
     * Load cached items and page lists from disk, once per session.
     */
    public static void loadIfNeeded() {
        if (loadedFromDisk) return;
        // Set before any check, so a missing file or missing world still counts as loaded until
        // clear() resets it.
        loadedFromDisk = true;

        if (!Files.exists(SAVE_PATH)) return;

        Minecraft client = Minecraft.getInstance();
        // Item codecs need the world's registries, so loading cannot happen before a level exists.
        if (client.level == null) return;

        try {
            String json = Files.readString(SAVE_PATH);
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();

            RegistryOps<JsonElement> ops = RegistryOps.create(
                JsonOps.INSTANCE, client.level.registryAccess());

            // Load page lists
            if (root.has("ecPages")) {
                for (var el : root.getAsJsonArray("ecPages")) {
                    // Adds to whatever pages are already known rather than replacing them.
                    ecPages.add(el.getAsInt());
                }
            }
            if (root.has("bpSlots")) {
                for (var el : root.getAsJsonArray("bpSlots")) {
                    bpSlots.add(el.getAsInt());
                }
            }
            knownPagesCache = null;

            // Load cached items
            if (root.has("pages")) {
                JsonObject pagesObj = root.getAsJsonObject("pages");

                int loaded = 0;
                for (var entry : pagesObj.entrySet()) {
                    try {
                        // A malformed key skips only that entry.
                        StoragePageId pageId = parsePageKey(entry.getKey());
                        if (pageId == null) continue;

                        JsonObject pageObj = entry.getValue().getAsJsonObject();
                        int rows = pageObj.get("rows").getAsInt();
                        long timestamp = pageObj.get("timestamp").getAsLong();
                        JsonArray itemsArr = pageObj.getAsJsonArray("items");

                        ItemStack[] items = new ItemStack[itemsArr.size()];
                        for (int i = 0; i < itemsArr.size(); i++) {
                            JsonElement el = itemsArr.get(i);
                            if (el.isJsonNull()) {
                                items[i] = ItemStack.EMPTY;
                            } else {
                                // Stacks that no longer decode become empty slots instead of
                                // failing the whole page.
                                items[i] = ItemStack.CODEC.parse(ops, el)
                                    .result()
                                    .orElse(ItemStack.EMPTY);
                            }
                        }

                        // Only overwrite if loaded data is newer
                        CachedPage existing = cache.get(pageId);
                        // A page captured this session with a newer timestamp is kept over the
                        // disk copy.
                        if (existing == null || existing.timestamp() < timestamp) {
                            cache.put(pageId, new CachedPage(items, rows, timestamp));
                            loaded++;
                        }
                    } catch (Exception e) {
                        // Any error in one page is logged and the remaining pages still load.
                        Bax.LOGGER.warn("storage page load fail '{}': {}", entry.getKey(), e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Bax.LOGGER.error("storage cache load fail", e);
        }
    }

    /**
     * Save cached items and page lists to disk.
     */
    public static void saveToDisk() {
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) return;
        // Nothing is written when all state is empty, so an existing file is not overwritten with
        // an empty one.
        if (cache.isEmpty() && ecPages.isEmpty() && bpSlots.isEmpty()) return;

        try {
            RegistryOps<JsonElement> ops = RegistryOps.create(
                JsonOps.INSTANCE, client.level.registryAccess());

            JsonObject root = new JsonObject();

            // Save page lists
            JsonArray ecArr = new JsonArray();
            for (int p : ecPages) ecArr.add(p);
            root.add("ecPages", ecArr);

            JsonArray bpArr = new JsonArray();
            for (int s : bpSlots) bpArr.add(s);
            root.add("bpSlots", bpArr);

            // Save cached items
            JsonObject pagesObj = new JsonObject();
            for (var entry : cache.entrySet()) {
                StoragePageId id = entry.getKey();
                CachedPage page = entry.getValue();

                JsonObject pageObj = new JsonObject();
                pageObj.addProperty("rows", page.rows());
                pageObj.addProperty("timestamp", page.timestamp());

                JsonArray itemsArr = new JsonArray();
                for (ItemStack stack : page.items()) {
                    if (stack.isEmpty()) {
                        // Empty slots are written as JSON null, keeping each item's position in
                        // the array.
                        itemsArr.add(JsonNull.INSTANCE);
                    } else {
                        var result = ItemStack.CODEC.encodeStart(ops, stack);
                        result.result().ifPresentOrElse(
                            itemsArr::add,
                            () -> itemsArr.add(JsonNull.INSTANCE)
                        );
                    }
                }
                pageObj.add("items", itemsArr);

                // The key format "TYPE:index" must match what parsePageKey reads back.
                pagesObj.add(id.type().name() + ":" + id.index(), pageObj);
            }
            root.add("pages", pagesObj);

            Files.createDirectories(SAVE_PATH.getParent());
            // The whole file is rewritten on each save.
            Files.writeString(SAVE_PATH,
                new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception e) {
            Bax.LOGGER.error("storage cache save fail", e);
        }
    }

    /** Parse a cache key "TYPE:index" back into a StoragePageId. */
    private static StoragePageId parsePageKey(String key) {
        String[] parts = key.split(":");
        // Keys with no colon or more than one are rejected.
        if (parts.length != 2) return null;
        try {
            StoragePageId.Type type = StoragePageId.Type.valueOf(parts[0]);
            int index = Integer.parseInt(parts[1]);
            return new StoragePageId(type, index);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Save the current state to disk, then clear all in-memory data so the
     * next {@link #loadIfNeeded()} reads from disk again.
     */
    public static void clear() {
        // Saving must come before the clears, or the current data would be lost.
        saveToDisk();
        cache.clear();
        ecPages.clear();
        bpSlots.clear();
        pageIcons.clear();
        knownPagesCache = null;
        loadedFromDisk = false;
        StorageOverlayScreen.resetScroll();
    }
}
