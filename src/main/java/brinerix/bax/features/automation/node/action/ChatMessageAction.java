/*
 * Action node with one input pin and a "message" property. The text is edited through a cached
 * NodeBuffers string and written back only on frames where the box reports a change. The compact
 * display falls back to "(empty)" for a blank message.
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

public class ChatMessageAction implements AutomationNodeType {
    @Override public String id() { return "chat_message"; }
    @Override public String displayName() { return "Chat (Local)"; }
    @Override public NodeCategory category() { return NodeCategory.ACTION; }

    @Override public List<PinDef> pins() {
        return List.of(
            PinDef.input(1, "In")
        );
    }

    @Override
    public void renderBody(long nodeId, Map<String, String> properties) {
        // The property seeds the buffer only the first time this node id and field are seen.
        ImString buf = NodeBuffers.string(nodeId, "message", properties.getOrDefault("message", "Alert"));
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        if (ImGui.inputTextWithHint("##msg", "message text...", buf)) {
            // Removes NUL characters and trims, so typing "  hi " stores "hi" while the buffer
            // keeps the untrimmed text.
            properties.put("message", buf.get().replace("\0", "").trim());
        }
    }

    @Override
    public void renderDisplay(Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();
        // Uses the same "Alert" default as defaultProperties when the key is absent.
        String msg = properties.getOrDefault("message", "Alert");
        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        ImGui.textWrapped(msg.isEmpty() ? "(empty)" : msg);
        ImGui.popStyleColor();
    }

    @Override public Map<String, String> defaultProperties() {
        return new HashMap<>(Map.of("message", "Alert"));
    }
}
