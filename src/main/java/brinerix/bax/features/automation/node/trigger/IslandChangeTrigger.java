package brinerix.bax.features.automation.node.trigger;

import imgui.ImGui;
import imgui.flag.ImGuiCol;
import imgui.type.ImInt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brinerix.bax.data.Island;
import brinerix.bax.features.automation.node.AutomationNodeType;
import brinerix.bax.features.automation.node.NodeBuffers;
import brinerix.bax.features.automation.node.NodeCategory;
import brinerix.bax.features.automation.node.PinDef;

/**
 * Defines the "Island Change" trigger node, whose one setting, "island", holds either "any" or the
 * enum constant name of an Island. A static initialiser builds parallel arrays of labels and
 * stored ids from Island.values(). renderBody maps between them by index for a combo box, and
 * renderDisplay turns the stored id back into a label.
 */
public class IslandChangeTrigger implements AutomationNodeType {

	/**
	 * Parallel to ISLAND_IDS: the same index gives a label here and its stored id there, with slot
	 * 0 reserved for the "Any" choice.
	 */
	private static final String[] ISLAND_NAMES;
	private static final String[] ISLAND_IDS;

	static {
		// The arrays are one longer than the enum, and each island sits one slot up. With two
		// constants A and B, the ids become {"any", "A", "B"}, so combo index 2 stores "B".
		Island[] islands = Island.values();
		ISLAND_NAMES = new String[islands.length + 1];
		ISLAND_IDS = new String[islands.length + 1];
		ISLAND_NAMES[0] = "Any";
		ISLAND_IDS[0] = "any";
		for (int i = 0; i < islands.length; i++) {
			ISLAND_NAMES[i + 1] = islands[i].getDisplayName();
			ISLAND_IDS[i + 1] = islands[i].name();
		}
	}

	@Override
	public String id() {
		return "island_change";
	}

	@Override
	public String displayName() {
		return "Island Change";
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
		ImGui.text("Target Island");
		ImGui.popStyleColor();

		String current = properties.getOrDefault("island", "any");
		// Linear search for the stored id; an unknown or removed island name leaves index 0, so
		// the combo shows "Any".
		int currentIdx = 0;
		for (int i = 0; i < ISLAND_IDS.length; i++) {
			if (ISLAND_IDS[i].equals(current)) { currentIdx = i; break; }
		}

		ImInt sel = new ImInt(currentIdx);
		ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
		if (ImGui.combo("##island", sel, ISLAND_NAMES)) {
			properties.put("island", ISLAND_IDS[sel.get()]);
		}
	}

	@Override
	public void renderDisplay(Map<String, String> properties) {
		int dim = NodeBuffers.dimLabel();
		String island = properties.getOrDefault("island", "any");

		// Fallback for unmatched ids. A stored "any" matches slot 0 and displays "Any", while an
		// unrecognised id displays "Any island".
		String label = "Any island";
		for (int i = 0; i < ISLAND_IDS.length; i++) {
			if (ISLAND_IDS[i].equals(island)) { label = ISLAND_NAMES[i]; break; }
		}

		ImGui.pushStyleColor(ImGuiCol.Text, dim);
		ImGui.textWrapped(label);
		ImGui.popStyleColor();
	}

	@Override
	public Map<String, String> defaultProperties() {
		Map<String, String> props = new HashMap<>();
		props.put("island", "any");
		return props;
	}
}
