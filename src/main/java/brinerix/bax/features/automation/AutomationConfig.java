/*
 * Keeps the named automations in memory and stores them as pretty-printed JSON in a bax folder
 * under the Fabric config directory. getConfigs reads the file on its first call, and reload
 * replaces the list. Callers change the returned list in place and then call save, which writes
 * the whole list back. Loading also accepts an older file whose root is a single graph object and
 * wraps it as one automation.
 */
package brinerix.bax.features.automation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import brinerix.bax.Bax;
import brinerix.bax.features.automation.graph.AutomationGraph;
import brinerix.bax.features.automation.graph.NamedAutomation;

public class AutomationConfig {
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("bax").resolve("automation.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type LIST_TYPE = new TypeToken<List<NamedAutomation>>(){}.getType();

    /**
     * Null until the first read. getConfigs and save both go through getConfigs, so calling save
     * before any read loads the file first.
     */
    private static List<NamedAutomation> configs;

    public static List<NamedAutomation> getConfigs() {
        if (configs == null) configs = load();
        return configs;
    }

    public static void reload() {
        configs = load();
    }

    /**
     * Never returns null. A missing file, a parse failure, a root that is neither array nor
     * object, or an object graph with no nodes each gives a new empty mutable list. Exceptions are
     * only logged.
     */
    private static List<NamedAutomation> load() {
        try {
            if (Files.exists(CONFIG_PATH)) {
                String json = Files.readString(CONFIG_PATH);
                JsonElement element = JsonParser.parseString(json);
                if (element.isJsonArray()) {
                    List<NamedAutomation> list = GSON.fromJson(element, LIST_TYPE);
                    if (list != null) {
                        for (NamedAutomation na : list) {
                            // Strips NUL characters from stored names; the rename field applies
                            // the same cleanup before it assigns a name.
                            if (na.name != null) na.name = na.name.replace("\0", "");
                        }
                        return list;
                    }
                }
                if (element.isJsonObject()) {
                    // In the older layout the root is one graph, which becomes a single automation
                    // named Migrated. The file itself stays in the old layout until save runs.
                    AutomationGraph oldGraph = GSON.fromJson(element, AutomationGraph.class);
                    if (oldGraph != null && !oldGraph.nodes.isEmpty()) {
                        NamedAutomation migrated = new NamedAutomation("Migrated");
                        migrated.graph = oldGraph;
                        List<NamedAutomation> list = new ArrayList<>();
                        list.add(migrated);
                        return list;
                    }
                }
            }
        } catch (Exception e) {
            Bax.LOGGER.warn("automation config load fail: {}", e.getMessage());
        }
        return new ArrayList<>();
    }

    public static void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(getConfigs(), LIST_TYPE));
        } catch (Exception e) {
            Bax.LOGGER.warn("automation config save fail: {}", e.getMessage());
        }
    }
}
