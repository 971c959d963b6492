package brinerix.bax.features.automation.node.trigger;

import imgui.ImGui;
import imgui.flag.ImGuiCol;
import imgui.type.ImInt;
import imgui.type.ImString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brinerix.bax.features.automation.node.AutomationNodeType;
import brinerix.bax.features.automation.node.NodeBuffers;
import brinerix.bax.features.automation.node.NodeCategory;
import brinerix.bax.features.automation.node.PinDef;

/**
 * Defines the "Item Pickup" trigger node. Its settings are "matchMode" (name, lore or SkyBlock id)
 * and "pattern", the text to match in that mode. renderBody pairs a mode combo with a pattern
 * field whose hint follows the chosen mode, and renderDisplay prints both.
 */
public class ItemPickupTrigger implements AutomationNodeType {

	/**
	 * Labels and stored ids are parallel arrays, so an index chosen in the combo selects the id at
	 * the same position.
	 */
	private static final String[] MATCH_MODES = {"Name", "Lore", "SkyBlock ID"};
	private static final String[] MATCH_IDS   = {"name", "lore", "sbid"};

	@Override
	public String id() {
		return "item_pickup";
	}

	@Override
	public String displayName() {
		return "Item Pickup";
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
		ImGui.text("Match By");
		ImGui.popStyleColor();

		String curMode = properties.getOrDefault("matchMode", "name");
		// An unknown stored mode falls back to index 0, Name, in the combo.
		int modeIdx = 0;
		for (int i = 0; i < MATCH_IDS.length; i++) {
			if (MATCH_IDS[i].equals(curMode)) { modeIdx = i; break; }
		}

		ImInt sel = new ImInt(modeIdx);
		ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
		if (ImGui.combo("##matchMode", sel, MATCH_MODES)) {
			properties.put("matchMode", MATCH_IDS[sel.get()]);
		}

		// Uses the selection after the combo call, so the hint changes on the same frame the mode
		// does.
		String hint = switch (MATCH_IDS[sel.get()]) {
			case "lore" -> "lore text...";
			case "sbid" -> "e.g. HYPERION...";
			default     -> "item name...";
		};

		// With no "pattern" key, the buffer is seeded from "itemName"; edits are written only to
		// "pattern", and "itemName" stays in the map unchanged.
		ImString buf = NodeBuffers.string(nodeId, "pattern",
			properties.getOrDefault("pattern", properties.getOrDefault("itemName", "")));
		ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
		if (ImGui.inputTextWithHint("##pattern", hint, buf)) {
			properties.put("pattern", buf.get().replace("\0", "").trim());
		}
	}

	@Override
	public void renderDisplay(Map<String, String> properties) {
		int dim = NodeBuffers.dimLabel();
		String mode    = properties.getOrDefault("matchMode", "name");
		String pattern = properties.getOrDefault("pattern", properties.getOrDefault("itemName", ""));

		ImGui.pushStyleColor(ImGuiCol.Text, dim);
		if (pattern.isEmpty()) {
			ImGui.textWrapped("Any Item");
		} else {
			// Shows the stored id, not the label, e.g. "[sbid] HYPERION"; an unknown stored mode
			// appears here verbatim even though the combo shows Name.
			ImGui.textWrapped("[" + mode + "] " + pattern);
		}
		ImGui.popStyleColor();
	}

	@Override
	public Map<String, String> defaultProperties() {
		Map<String, String> props = new HashMap<>();
		props.put("matchMode", "name");
		props.put("pattern", "");
		return props;
	}
}
