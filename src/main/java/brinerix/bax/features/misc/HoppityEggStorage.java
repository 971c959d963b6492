/*
 * Persists, for each meal, the epoch-millisecond time at which its egg next spawns, as a JSON
 * object keyed by enum constant name at DataPaths.HOPPITY. A value of zero or a time already past
 * means ready; a future time means claimed. markClaimed and markReady update the map and then
 * rewrite the whole file, while the query methods derive state from the map and the current clock.
 */
package brinerix.bax.features.misc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import brinerix.bax.Bax;
import brinerix.bax.utils.DataPaths;
import brinerix.bax.utils.SkyBlockTime;

public final class HoppityEggStorage {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Type MAP_TYPE = new TypeToken<Map<String, Long>>() {
    }.getType();

    /**
     * Empty until load finds a file; absent entries read as 0, which means ready.
     */
    private static final Map<EggMeal, Long> nextSpawn = new EnumMap<>(EggMeal.class);

    private HoppityEggStorage() {
    }

    /**
     * When the file parses, every meal gets an entry, and missing names default to 0. Read or
     * parse errors are logged and leave the map unchanged.
     */
    public static void load() {
        try {
            if (Files.exists(DataPaths.HOPPITY)) {
                Map<String, Long> raw = GSON.fromJson(Files.readString(DataPaths.HOPPITY), MAP_TYPE);
                if (raw != null) {
                    for (EggMeal meal : EggMeal.values()) {
                        Long v = raw.get(meal.name());
                        nextSpawn.put(meal, v != null ? v : 0L);
                    }
                }
            }
        } catch (Exception e) {
            Bax.LOGGER.warn("hoppity load fail: {}", e.getMessage());
        }
    }

    /**
     * Writes every meal in enum order, using 0 for any with no entry.
     */
    private static void save() {
        try {
            Map<String, Long> raw = new LinkedHashMap<>();
            for (EggMeal meal : EggMeal.values()) {
                raw.put(meal.name(), nextSpawn.getOrDefault(meal, 0L));
            }
            Files.writeString(DataPaths.HOPPITY, GSON.toJson(raw));
        } catch (Exception e) {
            Bax.LOGGER.warn("hoppity save fail: {}", e.getMessage());
        }
    }

    /**
     * For example, with next set one hour ahead the meal is claimed; once the clock passes it, or
     * when it is 0, the meal counts as ready without any write.
     */
    public static boolean isClaimed(EggMeal meal) {
        long next = nextSpawn.getOrDefault(meal, 0L);
        return next > 0 && System.currentTimeMillis() < next;
    }

    public static void markClaimed(EggMeal meal) {
        nextSpawn.put(meal, SkyBlockTime.nextSpawnEpochMs(meal.resetsAt, meal.altDay));
        save();
    }

    public static void markReady(EggMeal meal) {
        nextSpawn.put(meal, 0L);
        save();
    }

    /**
     * True only if every meal with this texture is claimed; a hash that matches no meal also gives
     * true.
     */
    public static boolean isTextureClaimed(String textureHash) {
        for (EggMeal meal : EggMeal.values()) {
            if (meal.textureHash.equals(textureHash)) {
                if (!isClaimed(meal))
                    return false;
            }
        }
        return true;
    }

    public static boolean allReady() {
        for (EggMeal meal : EggMeal.values()) {
            if (isClaimed(meal))
                return false;
        }
        return true;
    }

    public static boolean allClaimed() {
        for (EggMeal meal : EggMeal.values()) {
            if (!isClaimed(meal))
                return false;
        }
        return true;
    }
}
