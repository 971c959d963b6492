package brinerix.bax.features.automation.node;

import imgui.ImGui;

import java.util.List;
import java.util.Map;

public interface AutomationNodeType {
    /** identifier of this node type */
    String id();

    /** human-readable name of this node type */
    String displayName();

    NodeCategory category();

    List<PinDef> pins();

    /** renders the node's editable widgets */
    void renderBody(long nodeId, Map<String, String> properties);

    /**
     * renders compact info about the node.
     * default shows the _nickname property if set, otherwise every property not starting with "_".
     */
    default void renderDisplay(Map<String, String> properties) {
        // Every shown line uses the same dim label color.
        int dim = NodeBuffers.dimLabel();
        String nickname = properties.getOrDefault("_nickname", "");
        // A non-empty nickname replaces the whole property listing.
        if (!nickname.isEmpty()) {
            ImGui.pushStyleColor(imgui.flag.ImGuiCol.Text, dim);
            ImGui.textWrapped(nickname);
            ImGui.popStyleColor();
            return;
        }
        for (java.util.Map.Entry<String, String> entry : properties.entrySet()) {
            // Keys starting with "_" are internal and never listed.
            if (entry.getKey().startsWith("_")) continue;
            ImGui.pushStyleColor(imgui.flag.ImGuiCol.Text, dim);
            ImGui.textWrapped(entry.getKey() + ": " + entry.getValue());
            ImGui.popStyleColor();
        }
    }

    Map<String, String> defaultProperties();
}
