package brinerix.bax.utils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import brinerix.bax.BaxClient;
import brinerix.bax.features.misc.PlayerScale;
import brinerix.bax.features.npc.NpcCache;
import brinerix.bax.features.npc.NpcData;

/**
 * Client for the Bax API: the NPC list, player labels, player scales, NPC suggestions and access.
 *
 * <p>The API's base address comes from the {@code bax.api} system property; while it is unset no
 * request is made. Players are only ever named to the API by {@link #hashOf(UUID)}. The caches are
 * written from fetch threads and read every frame, so they are concurrent maps.
 */
public final class BaxApiClient {

    private static final Logger LOGGER = LoggerFactory.getLogger("Bax");
    private static final Gson GSON = new Gson();
    /** NPC entries use the same field names as NpcCache's file on disk, such as warp_command. */
    private static final Gson NPC_GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    /**
     * TypeToken keeps the generic element type that erasure would otherwise lose.
     */
    private static final Type NPC_LIST = new TypeToken<List<NpcData>>() {}.getType();
    private static final Type SCALE_MAP = new TypeToken<Map<String, ScaleData>>() {}.getType();

    /**
     * One shared client serves every request. Connecting may take up to 5 s, and each request up
     * to 10 s more.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .build();

    private static final Map<String, LabelData> LABELS = new ConcurrentHashMap<>();
    private static final Map<String, ScaleData> SCALES = new ConcurrentHashMap<>();
    /**
     * Each UUID's hash is kept for reuse; this class never removes entries.
     */
    private static final Map<UUID, String> HASHES = new ConcurrentHashMap<>();

    /** A player's label; color is ARGB as drawn. */
    public record LabelData(String text, int color) {}

    /** A player's uploaded scale: global factors and either null or the 18 part factors. */
    public record ScaleData(float gx, float gy, float gz, float[] parts) {}

    private BaxApiClient() {}

    /** Asks on a virtual thread whether this player may use the gated features; returns at once. */
    public static void initAuth() {
        Thread.startVirtualThread(() -> {
            // Runs off the client thread because send() blocks until the answer or a timeout.
            String json = send("/auth?player=" + hashOf(BaxClient.client.getUser().getProfileId()), null);
            // With no answer, allowed stays false.
            if (json != null) AuthUtils.setAllowed(JsonParser.parseString(json).getAsJsonObject().get("allowed").getAsBoolean());
        });
    }

    /** Blocking. Falls back to the list last saved to disk when the API can't be reached. */
    public static void fetchNpcs() {
        String json = send("/npcs", null);
        // An error status, an unreachable API or an unset base all fall back to the disk copy.
        if (json == null) {
            NpcCache.loadFromDisk();
            return;
        }
        // NPC_GSON maps snake_case keys such as warp_command to the record's components.
        NpcCache.updateFromServer(NPC_GSON.fromJson(json, NPC_LIST));
    }

    /** Blocking. */
    public static void fetchAllLabels() {
        // No body means a GET for every known label.
        putLabels(send("/labels", null));
    }

    /** Blocking; only hashes that have a label are cached. */
    public static void fetchLabels(List<String> hashes) {
        putLabels(send("/labels", GSON.toJson(hashes)));
    }

    /** Null when no label is known for the hash. */
    public static LabelData getLabel(String hash) {
        return LABELS.get(hash);
    }

    private static void putLabels(String json) {
        if (json == null) return;
        // Entries are merged, so a label the API no longer returns stays cached.
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            JsonObject label = e.getValue().getAsJsonObject();
            // Read as a long so colours with a high alpha byte, written unsigned, still fit.
            LABELS.put(e.getKey(), new LabelData(label.get("text").getAsString(), (int) label.get("color").getAsLong()));
        }
    }

    /** Uploads the local player's configured scale without blocking the calling thread. */
    public static void uploadScale() {
        // sendAsync bypasses send(), so the unset check is repeated here; otherwise request()
        // would build an address from a null base.
        if (base() == null) return;
        PlayerScale.Scale scale = PlayerScale.fromConfig(BaxClient.config.misc.smallPeople);
        String path = "/scales?player=" + hashOf(BaxClient.client.getUser().getProfileId());
        // The response is discarded and only a failed send is logged.
        HTTP.sendAsync(request(path, GSON.toJson(scale)), HttpResponse.BodyHandlers.discarding())
                .exceptionally(t -> {
                    LOGGER.warn("Failed to upload scale: {}", t.getMessage());
                    return null;
                });
    }

    /** Blocking; only hashes that have a stored scale are cached. */
    public static void fetchScales(List<String> hashes) {
        String json = send("/scales/query", GSON.toJson(hashes));
        // Results are merged, so scales from earlier queries stay cached.
        if (json != null) SCALES.putAll(GSON.fromJson(json, SCALE_MAP));
    }

    /** Null when no scale is known for the player. */
    public static ScaleData getScale(UUID uuid) {
        return SCALES.get(hashOf(uuid));
    }

    /** Blocking; returns whether the API accepted the suggestion. */
    public static boolean suggestNpc(String name, String island, String description, double x, double y, double z) {
        // Map.of rejects null values, so every argument must be non-null.
        String body = GSON.toJson(Map.of("name", name, "island", island, "description", description, "x", x, "y", y, "z", z));
        // Any 2xx answer counts as accepted.
        return send("/npcs/suggest", body) != null;
    }

    /** Lowercase hex SHA-256 of the UTF-8 text. */
    public static String sha256(String text) {
        try {
            // Every Java platform must provide SHA-256, so the catch only satisfies the checked
            // exception.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The name the API knows a player by; each UUID is hashed once. */
    public static String hashOf(UUID uuid) {
        // The input is UUID.toString(), the lowercase hyphenated form, and the result is 64 hex
        // characters.
        return HASHES.computeIfAbsent(uuid, u -> sha256(u.toString()));
    }

    private static String base() {
        // Read on every call, so a property set at runtime applies to the next request.
        return System.getProperty("bax.api");
    }

    /** A GET when body is null, else a JSON POST. */
    private static HttpRequest request(String path, String body) {
        HttpRequest.Builder builder = HttpRequest.newBuilder()
                .uri(URI.create(base() + path))
                .timeout(Duration.ofSeconds(10));
        if (body == null) return builder.GET().build();
        return builder.header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();
    }

    /** Blocking; the response body, or null when the API is unset, unreachable or answers with an error. */
    private static String send(String path, String body) {
        if (base() == null) return null;
        try {
            HttpResponse<String> resp = HTTP.send(request(path, body), HttpResponse.BodyHandlers.ofString());
            // Only 2xx answers count. Redirects are not followed by a default HttpClient, so 3xx
            // also gives null.
            if (resp.statusCode() >= 200 && resp.statusCode() < 300) return resp.body();
            LOGGER.warn("Bax API {} answered {}", path, resp.statusCode());
        } catch (Exception e) {
            LOGGER.warn("Bax API {} failed: {}", path, e.getMessage());
        }
        return null;
    }
}
