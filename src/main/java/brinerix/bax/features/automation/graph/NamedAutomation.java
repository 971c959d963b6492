/*
 * Pairs a graph with a name, an enabled flag that starts true, and a list of activeIslands
 * strings.
 */
package brinerix.bax.features.automation.graph;

import java.util.ArrayList;
import java.util.List;

/** A single automation graph with a name. */
public class NamedAutomation {
    public String name;
    public boolean enabled = true;
    public AutomationGraph graph = new AutomationGraph();
    public List<String> activeIslands = new ArrayList<>();

    public NamedAutomation() {}

    public NamedAutomation(String name) {
        this.name = name;
    }
}
