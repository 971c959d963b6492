/*
 * Action node with one input pin and two text properties, title and subtitle. Each has its own
 * NodeBuffers entry under a separate field key, so the two boxes never share a buffer. The compact
 * display shows only the title.
 */
package brinerix.bax.features.automation.node.action;

import imgui.ImGui;
import imgui.flag.ImGuiCol;
import imgui.type.ImString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brinerix.bax.features.automation.node.AutomationNodeType;
import brinerix.bax.features.automation.node.NodeBuffers;
import brinerix.bax.features.automation.node.NodeCategory;
import brinerix.bax.features.automation.node.PinDef;

public class ShowToastAction implements AutomationNodeType {
    @Override public String id() { return "show_toast"; }
    @Override public String displayName() { return "Show Toast"; }
    @Override public NodeCategory category() { return NodeCategory.ACTION; }

    @Override
    public List<PinDef> pins() {
        return List.of(PinDef.input(1, "In"));
    }

    @Override
    public void renderBody(long nodeId, Map<String, String> properties) {
        // The title buffer is seeded from the property only on first creation, with "Alert!" when
        // the key is absent.
        ImString titleBuf = NodeBuffers.string(nodeId, "title", properties.getOrDefault("title", "Alert!"));
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        if (ImGui.inputTextWithHint("##title", "title...", titleBuf)) {
            // NUL characters are removed and the text trimmed before storing, so " Hi " is saved
            // as "Hi".
            properties.put("title", titleBuf.get().replace("\0", "").trim());
        }

        // The subtitle defaults to an empty string, leaving only the hint text visible.
        ImString subBuf = NodeBuffers.string(nodeId, "subtitle", properties.getOrDefault("subtitle", ""));
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        if (ImGui.inputTextWithHint("##sub", "subtitle...", subBuf)) {
            // The same cleanup as the title; a subtitle of only spaces is stored as an empty
            // string.
            properties.put("subtitle", subBuf.get().replace("\0", "").trim());
        }
    }

    @Override
    public void renderDisplay(Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();
        String title = properties.getOrDefault("title", "Alert!");
        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        // A blank title shows "(empty)", and the subtitle is never shown here.
        ImGui.textWrapped(title.isEmpty() ? "(empty)" : title);
        ImGui.popStyleColor();
    }

    @Override public Map<String, String> defaultProperties() {
        // Returns a new mutable copy, so each node can change its own title and subtitle.
        return new HashMap<>(Map.of("title", "Alert!", "subtitle", ""));
    }
}
