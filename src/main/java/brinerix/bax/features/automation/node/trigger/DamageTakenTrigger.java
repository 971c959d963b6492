/*
 * Defines the "Damage Taken" trigger node with one setting, "minDamage", kept as raw text in the
 * properties map. renderBody edits it through a single text field, and renderDisplay turns it into
 * a short threshold label.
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

public class DamageTakenTrigger implements AutomationNodeType {

	@Override
	public String id() {
		return "damage_taken";
	}

	@Override
	public String displayName() {
		return "Damage Taken";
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
		int dim = NodeBuffers.dimLabel();

		ImGui.pushStyleColor(ImGuiCol.Text, dim);
		ImGui.text("Min Damage");
		ImGui.popStyleColor();

		ImString buf = NodeBuffers.string(nodeId, "minDamage",
			properties.getOrDefault("minDamage", ""));
		ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
		if (ImGui.inputTextWithHint("##minDamage", "0 = any...", buf)) {
			// Stored as typed, minus NULs and edge whitespace; nothing here parses it as a number,
			// so non-numeric text is kept too.
			properties.put("minDamage", buf.get().replace("\0", "").trim());
		}
	}

	@Override
	public void renderDisplay(Map<String, String> properties) {
		int dim = NodeBuffers.dimLabel();
		String min = properties.getOrDefault("minDamage", "").trim();
		ImGui.pushStyleColor(ImGuiCol.Text, dim);
		// Both empty and exactly "0" count as no threshold. After trimming, " 0 " shows "Any
		// damage", while "5" shows "≥ 5 dmg".
		if (min.isEmpty() || "0".equals(min)) {
			ImGui.textWrapped("Any damage");
		} else {
			ImGui.textWrapped("≥ " + min + " dmg");
		}
		ImGui.popStyleColor();
	}

	@Override
	public Map<String, String> defaultProperties() {
		Map<String, String> props = new HashMap<>();
		props.put("minDamage", "");
		return props;
	}
}
