/*
 * Action node with one input pin and no properties. Both the edit body and the compact display
 * draw fixed dim text, so the node id and properties passed in go unused.
 */
package brinerix.bax.features.automation.node.action;

import imgui.ImGui;
import imgui.flag.ImGuiCol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brinerix.bax.features.automation.node.AutomationNodeType;
import brinerix.bax.features.automation.node.NodeBuffers;
import brinerix.bax.features.automation.node.NodeCategory;
import brinerix.bax.features.automation.node.PinDef;

public class CloseGuiAction implements AutomationNodeType {
    @Override public String id() { return "close_gui"; }
    @Override public String displayName() { return "Close GUI"; }
    @Override public NodeCategory category() { return NodeCategory.ACTION; }

    @Override
    public List<PinDef> pins() {
        return List.of(PinDef.input(1, "In"));
    }

    @Override
    public void renderBody(long nodeId, Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();
        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        // Nothing is editable, so the body only explains what the node does.
        ImGui.textWrapped("Closes any open screen");
        ImGui.popStyleColor();
    }

    @Override
    public void renderDisplay(Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();
        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        ImGui.textWrapped("Close GUI");
        ImGui.popStyleColor();
    }

    @Override public Map<String, String> defaultProperties() {
        // Returns a new mutable empty map on each call, so callers can add keys without affecting
        // other nodes.
        return new HashMap<>();
    }
}
