// Stand-in for the Bax API server (not the real service): only the endpoints BaxApiClient and SuggestionForm call.
package baxapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the NPC list and labels from the files named at start (a missing file is an empty list),
 * keeps the scales, NPC suggestions and feedback it is sent, and refuses every access request.
 */
public final class BaxApiStub {

    /** Uploaded scales by player hash, served back by POST /scales/query. */
    public static final Map<String, JsonElement> SCALES = new ConcurrentHashMap<>();
    /** Bodies of POST /npcs/suggest: name, island, description, x, y, z. */
    public static final List<JsonObject> SUGGESTIONS = Collections.synchronizedList(new ArrayList<>());
    /** Bodies of POST /feedback: submitted_by, category, description, mod_version, mc_version. */
    public static final List<JsonObject> FEEDBACK = Collections.synchronizedList(new ArrayList<>());

    private BaxApiStub() {}

    /**
     * Starts on 127.0.0.1 (port 0 picks a free one) and returns the base URL for {@code bax.api};
     * the feedback address is that URL plus {@code /feedback}.
     */
    public static String start(int port, Path npcsFile, Path labelsFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String out = switch (ex.getRequestMethod() + " " + ex.getRequestURI().getPath()) {
                case "GET /auth" -> "{\"allowed\":false}";
                case "GET /npcs" -> read(npcsFile, "[]");
                case "GET /labels" -> read(labelsFile, "{}");
                case "POST /labels" -> pick(JsonParser.parseString(read(labelsFile, "{}")).getAsJsonObject().asMap(), body);
                case "POST /scales" -> {
                    SCALES.put(ex.getRequestURI().getQuery().substring("player=".length()), JsonParser.parseString(body));
                    yield "{}";
                }
                case "POST /scales/query" -> pick(SCALES, body);
                case "POST /npcs/suggest" -> add(SUGGESTIONS, body);
                case "POST /feedback" -> add(FEEDBACK, body);
                default -> null;
            };
            byte[] bytes = (out == null ? "{}" : out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(out == null ? 404 : 200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static String read(Path file, String empty) throws IOException {
        return Files.exists(file) ? Files.readString(file) : empty;
    }

    private static String add(List<JsonObject> list, String body) {
        list.add(JsonParser.parseString(body).getAsJsonObject());
        return "{}";
    }

    /** The entries of the map whose keys are in the JSON array of hashes. */
    private static String pick(Map<String, JsonElement> map, String hashes) {
        JsonObject found = new JsonObject();
        for (JsonElement hash : JsonParser.parseString(hashes).getAsJsonArray()) {
            JsonElement value = map.get(hash.getAsString());
            if (value != null) found.add(hash.getAsString(), value);
        }
        return found.toString();
    }
}
