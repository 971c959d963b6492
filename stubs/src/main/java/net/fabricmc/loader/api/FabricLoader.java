// Stand-in for Fabric Loader's FabricLoader (not the real library): only what Bax uses, set by system properties.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** System property {@code fabric.configDir}, default {@code config} under the working folder. */
    public Path getConfigDir() {
        return Path.of(System.getProperty("fabric.configDir", "config")).toAbsolutePath();
    }

    /** Whether the id is in the comma list of system property {@code fabric.loadedMods}, read on each call. */
    public boolean isModLoaded(String id) {
        return Arrays.stream(System.getProperty("fabric.loadedMods", "").split(",")).map(String::trim).anyMatch(id::equals);
    }

    /** The mod described by fabric.mod.json, when {@code id} is its id. */
    public Optional<ModContainer> getModContainer(String id) {
        // A missing fabric.mod.json throws here; Fabric Loader just returns empty for a mod it has
        // not loaded.
        JsonObject json = modJson();
        if (!json.get("id").getAsString().equals(id)) return Optional.empty();
        String version = json.get("version").getAsString();
        return Optional.of(() -> () -> () -> version);
    }

    /** Host: fabric.mod.json as read from the class path. */
    public JsonObject modJson() {
        try (InputStream in = FabricLoader.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
