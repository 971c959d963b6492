/*
 * Action node with one input pin and one "message" property that defaults to "/msg ". It is edited
 * through a cached text buffer and shown in the compact display, with "(empty)" for a blank value.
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

public class SendChatAction implements AutomationNodeType {
    @Override public String id() { return "send_chat"; }
    @Override public String displayName() { return "Send Chat"; }
    @Override public NodeCategory category() { return NodeCategory.ACTION; }

    @Override public List<PinDef> pins() {
        return List.of(
            PinDef.input(1, "In")
        );
    }

    @Override
    public void renderBody(long nodeId, Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();
        // The property seeds the buffer only when the buffer is first created for this node.
        ImString buf = NodeBuffers.string(nodeId, "message", properties.getOrDefault("message", "/msg "));
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        if (ImGui.inputTextWithHint("##msg", "/command or message...", buf)) {
            // Trimming turns the default "/msg " into "/msg" once the field is edited, though the
            // buffer keeps the trailing space.
            properties.put("message", buf.get().replace("\0", "").trim());
        }
        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        ImGui.text("Sent to server");
        ImGui.popStyleColor();
    }

    @Override
    public void renderDisplay(Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();
        // Falls back to the same "/msg " default as defaultProperties.
        String msg = properties.getOrDefault("message", "/msg ");
        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        ImGui.textWrapped(msg.isEmpty() ? "(empty)" : msg);
        ImGui.popStyleColor();
    }

    @Override public Map<String, String> defaultProperties() {
        // The trailing space survives here, because nothing trims the value until the field is
        // edited.
        return new HashMap<>(Map.of("message", "/msg "));
    }
}
