/*
 * Holds one automation's nodes and links, and recovers a pin's owning node from the pin id itself.
 * This lets removeNode drop every link whose start or end pin belongs to the removed node.
 */
package brinerix.bax.features.automation.graph;

import java.util.ArrayList;
import java.util.List;

public class AutomationGraph {
    public List<AutomationNodeInstance> nodes = new ArrayList<>();
    public List<AutomationLink> links = new ArrayList<>();
    public long nextId = 1;

    /**
     * Returns the current counter and then advances it, so the first call on a fresh graph yields
     * 1.
     */
    public long nextId() { return nextId++; }

    public AutomationNodeInstance findNodeByPinId(long pinId) {
        // Pin ids are nodeId * 1000 + offset, so pin 7001 maps back to node 7; pin offsets must
        // stay below 1000.
        long nodeId = pinId / 1000;
        return nodes.stream().filter(n -> n.id == nodeId).findFirst().orElse(null);
    }

    public AutomationNodeInstance findNodeById(long id) {
        return nodes.stream().filter(n -> n.id == id).findFirst().orElse(null);
    }

    public List<AutomationLink> linksFromPin(long pinId) {
        // A link matches whether the pin is its start or its end.
        return links.stream().filter(l -> l.startPinId == pinId || l.endPinId == pinId).toList();
    }

    public void removeNode(long nodeId) {
        nodes.removeIf(n -> n.id == nodeId);
        links.removeIf(l -> l.startPinId / 1000 == nodeId || l.endPinId / 1000 == nodeId);
    }

    public void removeLink(long linkId) {
        links.removeIf(l -> l.id == linkId);
    }
}
