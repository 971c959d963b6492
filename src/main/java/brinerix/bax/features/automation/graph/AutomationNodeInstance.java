/*
 * One placed node: its type id, editor position and string properties, with pin ids derived from
 * its own id.
 */
package brinerix.bax.features.automation.graph;

import java.util.HashMap;
import java.util.Map;

public class AutomationNodeInstance {
    public long id;
    public String typeId;
    public float posX, posY;
    public Map<String, String> properties = new HashMap<>();

    public AutomationNodeInstance() {}
    public AutomationNodeInstance(long id, String typeId, float posX, float posY, Map<String, String> properties) {
        this.id = id;
        this.typeId = typeId;
        this.posX = posX;
        this.posY = posY;
        // Entries are copied into the node's own map, so the argument map stays separate.
        this.properties.putAll(properties);
    }

    public long pinId(int offsetId) {
        // Node 12 with offset 2 gives pin 12002.
        return id * 1000L + offsetId;
    }
}
