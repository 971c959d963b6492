/*
 * Defines the "Container Open" trigger node, whose only setting is a "title" text filter stored in
 * the properties map. renderBody edits it through a text field whose hint reads "title
 * contains...", and renderDisplay summarises it, showing "(any)" when the filter is empty.
 */
package brinerix.bax.features.automation.node.trigger;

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

public class ContainerOpenTrigger implements AutomationNodeType {

	@Override
	public String id() {
		return "container_open";
	}

	@Override
	public String displayName() {
		return "Container Open";
	}

	@Override
	public NodeCategory category() {
		return NodeCategory.TRIGGER;
	}

	@Override
	public List<PinDef> pins() {
		return List.of(
			PinDef.output(1, "Out")
		);
	}

	@Override
	public void renderBody(long nodeId, Map<String, String> properties) {
		ImString buf = NodeBuffers.string(nodeId, "title",
			properties.getOrDefault("title", ""));
		ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
		if (ImGui.inputTextWithHint("##title", "title contains...", buf)) {
			// Written only when the field reports an edit, with NUL characters and surrounding
			// whitespace removed.
			properties.put("title", buf.get().replace("\0", "").trim());
		}
	}

	@Override
	public void renderDisplay(Map<String, String> properties) {
		int dim = NodeBuffers.dimLabel();
		String title = properties.getOrDefault("title", "");
		ImGui.pushStyleColor(ImGuiCol.Text, dim);
		// An empty title is shown as "(any)"; otherwise the stored text appears as is.
		ImGui.textWrapped(title.isEmpty() ? "(any)" : title);
		ImGui.popStyleColor();
	}

	@Override
	public Map<String, String> defaultProperties() {
		Map<String, String> props = new HashMap<>();
		props.put("title", "");
		return props;
	}
}
