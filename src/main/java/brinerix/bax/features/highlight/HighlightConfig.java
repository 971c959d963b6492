/*
 * Holds the highlight settings. They are read once from a pretty-printed JSON file under the
 * config directory into one shared instance and written back by save. init loads the file on its
 * first call, and get returns null until then. After a successful read, repair drops unusable
 * entries. It also turns older flat fields (one tracer flag, a block target list with colours)
 * into per-entry settings and nulls them, so Gson's default skipping of null fields leaves them
 * out of the next save. Read or write failures are only logged, and a missing or unreadable file
 * yields defaults.
 */
package brinerix.bax.features.highlight;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import brinerix.bax.Bax;

public class HighlightConfig {

    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir().resolve("bax").resolve("highlight.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static HighlightConfig instance;

    public List<CustomEntry> customEntries = new ArrayList<>();

    public boolean blockEspEnabled = false;
    public List<BlockEntry> blockEntries = new ArrayList<>();
    /**
     * Older flat block settings, read only by repair, which turns each target into a BlockEntry
     * and then clears all three.
     */
    private List<String> blockTargets;
    private Integer blockColor;
    private Map<String, Integer> blockColorOverrides;

    public boolean showLabels = true;
    public float lineWidth = 1.0f;

    /**
     * Older global tracer flag. When present in the file, repair copies it onto every kept custom
     * entry and then clears it.
     */
    private Boolean showTracers;

    public static class BlockEntry {
        public String blockId;
        public String island;
        public int color = 0xFF55FF55;
        public boolean enabled = true;

        public String buildSummary() {
            StringBuilder sb = new StringBuilder(blockId != null ? blockId : "?");
            if (island != null) {
                // Keeps the part before the first underscore with only its first letter upper
                // case, e.g. "DWARVEN_MINES" becomes "Dwarven".
                String shortIsland = island.split("_")[0];
                shortIsland = shortIsland.substring(0, 1).toUpperCase() + shortIsland.substring(1).toLowerCase();
                sb.append("  ").append(shortIsland);
            }
            return sb.toString();
        }
    }

    public static class CustomEntry {
        public String entityType;
        public String name;
        public String helmet;
        public String chestplate;
        public String leggings;
        public String boots;
        public String heldItem;
        public boolean invisible;
        public boolean fakePlayerOnly;
        public String island;
        public int color = 0xFFFFFFFF;
        public boolean enabled = true;
        public boolean tracer = false;

        /**
         * Only filter fields count; colour, enabled and tracer do not. An entry with no filter is
         * dropped by repair and skipped by the renderer.
         */
        public boolean hasModifiers() {
            return entityType != null || name != null ||
                    helmet != null || chestplate != null || leggings != null || boots != null ||
                    heldItem != null || invisible || fakePlayerOnly || island != null;
        }

        /**
         * Joins the type, the quoted name and short tags, e.g. type "zombie", name "Boss", helmet
         * "Diamond" and invisible give: zombie "Boss"  H:Diamond INV.
         */
        public String buildSummary() {
            StringBuilder sb = new StringBuilder();
            if (entityType != null) sb.append(entityType);
            if (name != null) {
                if (sb.length() > 0) sb.append(" ");
                sb.append("\"").append(name).append("\"");
            }
            List<String> tags = new ArrayList<>();
            if (helmet != null) tags.add("H:" + helmet);
            if (chestplate != null) tags.add("C:" + chestplate);
            if (leggings != null) tags.add("L:" + leggings);
            if (boots != null) tags.add("B:" + boots);
            if (heldItem != null) tags.add("W:" + heldItem);
            if (invisible) tags.add("INV");
            if (fakePlayerOnly) tags.add("NPC");
            if (island != null) {
                String shortIsland = island.split("_")[0];
                shortIsland = shortIsland.substring(0, 1).toUpperCase() + shortIsland.substring(1).toLowerCase();
                tags.add(shortIsland);
            }
            if (!tags.isEmpty()) {
                if (sb.length() > 0) sb.append("  ");
                sb.append(String.join(" ", tags));
            }
            return sb.toString();
        }
    }

    public static HighlightConfig get() {
        return instance;
    }

    /**
     * Loads only on the first call, and later calls return the same instance. get should be used
     * only after this has run.
     */
    public static HighlightConfig init() {
        if (instance != null) return instance;
        instance = load();
        return instance;
    }

    private static HighlightConfig load() {
        try {
            if (Files.exists(CONFIG_PATH)) {
                String json = Files.readString(CONFIG_PATH);
                HighlightConfig cfg = GSON.fromJson(json, HighlightConfig.class);
                // Gson returns null for an empty file, so defaults are used instead.
                if (cfg == null) cfg = new HighlightConfig();
                cfg.repair();
                return cfg;
            }
        } catch (Exception e) {
            Bax.LOGGER.warn("highlight config load fail: {}", e.getMessage());
        }
        return new HighlightConfig();
    }

    public void save() {
        try {
            // Creates the bax folder first so that the first save on a fresh install does not
            // fail.
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(this));
        } catch (Exception e) {
            Bax.LOGGER.warn("highlight config save fail: {}", e.getMessage());
        }
    }

    private void repair() {
        if (customEntries == null) customEntries = new ArrayList<>();
        if (blockEntries == null) blockEntries = new ArrayList<>();

        // Entries are removed before the older block targets are converted, so converted entries
        // are not filtered here. Blank targets are skipped in the loop below instead.
        customEntries.removeIf(e -> e == null || !e.hasModifiers());
        blockEntries.removeIf(e -> e == null || e.blockId == null || e.blockId.isBlank());

        if (showTracers != null) {
            for (CustomEntry e : customEntries) {
                // Overwrites each entry's own tracer flag with the older global value.
                e.tracer = showTracers;
            }
            showTracers = null;
        }

        if (blockTargets != null) {
            int defaultColor = blockColor != null ? blockColor : 0xFF55FF55;
            for (String target : blockTargets) {
                if (target == null || target.isBlank()) continue;
                BlockEntry entry = new BlockEntry();
                entry.blockId = target;
                // Overrides are keyed by the exact target string. A target with no override gets
                // blockColor, or the BlockEntry default when blockColor is absent.
                Integer override = blockColorOverrides != null ? blockColorOverrides.get(target) : null;
                entry.color = override != null ? override : defaultColor;
                blockEntries.add(entry);
            }
            blockTargets = null;
            blockColor = null;
            blockColorOverrides = null;
        }
    }
}
