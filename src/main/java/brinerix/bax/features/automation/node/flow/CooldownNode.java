/*
 * Defines the Cooldown flow node with one input and one output. Its min and sec properties are
 * edited through TimerTrigger's shared minute/second fields and shown as a short summary.
 */
package brinerix.bax.features.automation.node.flow;

import imgui.ImGui;
import imgui.flag.ImGuiCol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brinerix.bax.features.automation.node.AutomationNodeType;
import brinerix.bax.features.automation.node.NodeBuffers;
import brinerix.bax.features.automation.node.NodeCategory;
import brinerix.bax.features.automation.node.PinDef;
import brinerix.bax.features.automation.node.trigger.TimerTrigger;

public class CooldownNode implements AutomationNodeType {

    @Override public String id() { return "cooldown"; }
    @Override public String displayName() { return "Cooldown"; }
    @Override public NodeCategory category() { return NodeCategory.FLOW; }

    @Override
    public List<PinDef> pins() {
        return List.of(
                PinDef.input(1, "In"),
                PinDef.output(2, "Out")
        );
    }

    @Override
    public void renderBody(long nodeId, Map<String, String> properties) {
        // Editing is delegated entirely, passing along this node's id and property map.
        TimerTrigger.renderMinSecFields(nodeId, properties);
    }

    @Override
    public void renderDisplay(Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();
        String min = properties.getOrDefault("min", "1");
        String sec = properties.getOrDefault("sec", "0");
        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        // Shows the raw stored strings without normalising them; for example, min 2 and sec 75
        // print as 2m 75s.
        ImGui.textWrapped(min + "m " + sec + "s");
        ImGui.popStyleColor();
    }

    @Override
    public Map<String, String> defaultProperties() {
        // One minute and zero seconds, the same values renderDisplay falls back to when a key is
        // missing.
        Map<String, String> props = new HashMap<>();
        props.put("min", "1");
        props.put("sec", "0");
        return props;
    }
}
