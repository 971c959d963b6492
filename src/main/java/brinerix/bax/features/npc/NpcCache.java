package brinerix.bax.features.npc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches SkyBlock NPC locations.
 * 
 * <p>The cache can be loaded from disk and is replaced by NPC lists received from the server,
 * which are then written back to disk.
 */
public final class NpcCache {

	private static final Logger LOGGER = LoggerFactory.getLogger("Bax");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path CACHE_FILE = FabricLoader.getInstance().getConfigDir()
		.resolve("bax").resolve("npcs.json");

	/**
	 * Deserializes into NpcEntry rather than NpcData so the JSON field names, such as
	 * warp_command, stay fixed on disk.
	 */
	private static final Type LIST_TYPE = new TypeToken<List<NpcEntry>>() {}.getType();

	/** Cached NPC entries; null until loaded from disk or received from the server. */
	private static volatile List<NpcData> npcs = null;


	private NpcCache() {}

	/** JSON-serializable NPC entry. */
	private record NpcEntry(String name, String island, String warp_command, double x, double y, double z, String description) {
		NpcData toNpcData() {
			return new NpcData(name, island, warp_command, x, y, z, description);
		}

		static NpcEntry fromNpcData(NpcData d) {
			return new NpcEntry(d.name(), d.island(), d.warpCommand(), d.x(), d.y(), d.z(), d.description());
		}
	}

	/** Loads the NPC cache from disk. Returns true if loaded successfully. */
	public static boolean loadFromDisk() {
		if (!Files.exists(CACHE_FILE)) return false;
		try {
			String json = Files.readString(CACHE_FILE);
			List<NpcEntry> entries = GSON.fromJson(json, LIST_TYPE);
			// An empty file or an empty list counts as a failed load and leaves any existing cache
			// untouched.
			if (entries == null || entries.isEmpty()) return false;

			// toList() yields an unmodifiable list, while server updates store an ArrayList;
			// callers of get() must not modify either.
			npcs = entries.stream().map(NpcEntry::toNpcData).toList();
			LOGGER.info("Loaded {} NPCs from cache", npcs.size());
			return true;
		} catch (Exception e) {
			LOGGER.warn("Failed to load NPC cache: {}", e.getMessage());
			return false;
		}
	}

	/**
	 * Replaces the cache with NPCs received from the server and saves it to disk.
	 * Null or empty lists are ignored.
	 */
	public static void updateFromServer(List<NpcData> serverNpcs) {
		if (serverNpcs == null || serverNpcs.isEmpty()) return;
		// The caller's list is copied, so later changes to it do not affect the cache.
		npcs = new ArrayList<>(serverNpcs);
		saveToDisk();
		LOGGER.info("Updated NPC cache with {} NPCs from server", serverNpcs.size());
	}


	/**
	 * May return null before any load or server update.
	 */
	public static List<NpcData> get() {
		return npcs;
	}


	/**
	 * Returns spawn positions for a named NPC in the given island.
	 * Returns an empty list if the NPC is unknown.
	 */
	public static List<NpcData> getPositions(String name, String island) {
		List<NpcData> result = new ArrayList<>();
		// Reads the volatile field once so a concurrent replacement cannot swap the list
		// mid-iteration.
		List<NpcData> all = npcs;
		if (all == null) return result;
		for (NpcData npc : all) {
			if (npc.name().equals(name) && npc.island().equals(island)) {
				result.add(npc);
			}
		}
		return result;
	}

	/** Finds a cached NPC by name (case-insensitive). Returns null if unknown. */
	public static NpcData findByName(String name) {
		List<NpcData> all = npcs;
		if (all == null) return null;
		for (NpcData npc : all) {
			if (npc.name().equalsIgnoreCase(name)) return npc;
		}
		return null;
	}

	private static void saveToDisk() {
		try {
			Files.createDirectories(CACHE_FILE.getParent());
			// Called only right after npcs is assigned a non-empty list, so it is non-null here.
			List<NpcEntry> entries = npcs.stream().map(NpcEntry::fromNpcData).toList();
			Files.writeString(CACHE_FILE, GSON.toJson(entries));
		} catch (IOException e) {
			LOGGER.warn("Failed to save NPC cache: {}", e.getMessage());
		}
	}
}
