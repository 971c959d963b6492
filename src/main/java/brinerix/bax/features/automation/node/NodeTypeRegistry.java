/*
 * Static lookup of node types by id, kept in registration order; registering another type with the
 * same id replaces the first but keeps its original position.
 */
package brinerix.bax.features.automation.node;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NodeTypeRegistry {
    private static final Map<String, AutomationNodeType> types = new LinkedHashMap<>();

    public static void register(AutomationNodeType type) {
        types.put(type.id(), type);
    }

    public static AutomationNodeType get(String id) {
        return types.get(id);
    }

    public static Collection<AutomationNodeType> all() {
        // This is the map's live values view, not a snapshot.
        return types.values();
    }

    public static List<AutomationNodeType> byCategory(NodeCategory category) {
        // Keeps registration order within the filtered list.
        return types.values().stream().filter(t -> t.category() == category).toList();
    }
}
