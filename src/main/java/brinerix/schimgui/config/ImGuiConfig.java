package brinerix.schimgui.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Base of an annotated config that is stored as pretty-printed JSON in config/bax/&lt;name&gt;.json.
 * Its own state is transient or static, so it is neither saved nor shown as an option.
 */
public abstract class ImGuiConfig {
    /**
     * The same instance writes the pretty-printed file and reads each non-object value during
     * merge.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Transient, so Gson never writes the path into the file and merge never sets it from one.
     */
    private final transient Path path;

    protected ImGuiConfig(String name) {
        // For example, the name "bax" gives <config dir>/bax/bax.json.
        this.path = FabricLoader.getInstance().getConfigDir().resolve("bax").resolve(name + ".json");
    }

    /**
     * Reads the file into this object. Nested config objects are filled in place rather than
     * replaced, so their transient fields (button Runnables) and the defaults of keys missing from
     * the file survive. A missing or unreadable file leaves the defaults.
     */
    public void load() {
        try {
            // A missing file is not an error; the defaults set at construction stay.
            if (!Files.exists(path)) return;
            JsonElement json = JsonParser.parseString(Files.readString(path));
            // A top-level array or plain value is ignored, leaving every default in place.
            if (json.isJsonObject()) merge(this, json.getAsJsonObject());
        } catch (Exception e) {
            System.err.println("[SchImGui] Failed to load " + path + ": " + e.getMessage());
        }
    }

    public void save() {
        try {
            // Creates the bax folder on the first save; the write replaces the whole file.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(this));
        } catch (Exception e) {
            System.err.println("[SchImGui] Failed to save " + path + ": " + e.getMessage());
        }
    }

    /**
     * Sets each field that the JSON object names, skipping what Gson skips (static, transient,
     * synthetic such as the outer-instance reference). A JSON object over an existing plain object
     * recurses into it; anything else (values, arrays, maps, null) is read by Gson as a whole.
     */
    private static void merge(Object target, JsonObject json) throws IllegalAccessException {
        // Walks up the superclasses, so fields declared on a base config class are filled too.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mods = field.getModifiers();
                if (Modifier.isStatic(mods) || Modifier.isTransient(mods) || field.isSynthetic()) continue;
                JsonElement value = json.get(field.getName());
                if (value == null) continue;
                field.setAccessible(true);
                Object current = field.get(target);
                // Maps are read whole by Gson, so default keys that the file leaves out are
                // dropped, not kept.
                if (value.isJsonObject() && current != null && !(current instanceof Map)) {
                    merge(current, value.getAsJsonObject());
                } else {
                    Object read = GSON.fromJson(value, field.getGenericType());
                    // Like Gson, a null in the file leaves a primitive field as it was.
                    if (read != null || !field.getType().isPrimitive()) field.set(target, read);
                }
            }
        }
    }
}
