/*
 * Defines the "Entity Found" trigger node with seven text filters in the properties map: entity
 * type, name, four armour pieces and the held item. renderBody draws one full-width text field per
 * filter, each using the same steps: fetch a buffer from NodeBuffers keyed by node id and property
 * name, seeded from the map, then write back only when edited. renderDisplay summarises only the
 * type and name filters, and defaultProperties sets all seven keys to empty.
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

public class EntityFoundTrigger implements AutomationNodeType {

	@Override
	public String id() {
		return "entity_found";
	}

	@Override
	public String displayName() {
		return "Entity Found";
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
		// Each field has its own buffer key and its own "##" widget id, so the seven inputs keep
		// separate state within one node.
		ImString typeBuf = NodeBuffers.string(nodeId, "entityType",
			properties.getOrDefault("entityType", ""));
		ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
		if (ImGui.inputTextWithHint("##entityType", "e.g. zombie...", typeBuf)) {
			// Stored with NUL characters stripped and trimmed; the same cleanup applies to every
			// field below.
			properties.put("entityType", typeBuf.get().replace("\0", "").trim());
		}

		ImString nameBuf = NodeBuffers.string(nodeId, "name",
			properties.getOrDefault("name", ""));
		ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
		if (ImGui.inputTextWithHint("##name", "display name...", nameBuf)) {
			properties.put("name", nameBuf.get().replace("\0", "").trim());
		}

		// The armour and held-item filters are edited here but never appear in renderDisplay's
		// summary.
		ImString helmetBuf = NodeBuffers.string(nodeId, "helmet",
			properties.getOrDefault("helmet", ""));
		ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
		if (ImGui.inputTextWithHint("##helmet", "helmet name...", helmetBuf)) {
			properties.put("helmet", helmetBuf.get().replace("\0", "").trim());
		}

		ImString chestBuf = NodeBuffers.string(nodeId, "chestplate",
			properties.getOrDefault("chestplate", ""));
		ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
		if (ImGui.inputTextWithHint("##chestplate", "chestplate name...", chestBuf)) {
			properties.put("chestplate", chestBuf.get().replace("\0", "").trim());
		}

		ImString legBuf = NodeBuffers.string(nodeId, "leggings",
			properties.getOrDefault("leggings", ""));
		ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
		if (ImGui.inputTextWithHint("##leggings", "leggings name...", legBuf)) {
			properties.put("leggings", legBuf.get().replace("\0", "").trim());
		}

		ImString bootsBuf = NodeBuffers.string(nodeId, "boots",
			properties.getOrDefault("boots", ""));
		ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
		if (ImGui.inputTextWithHint("##boots", "boots name...", bootsBuf)) {
			properties.put("boots", bootsBuf.get().replace("\0", "").trim());
		}

		ImString heldBuf = NodeBuffers.string(nodeId, "heldItem",
			properties.getOrDefault("heldItem", ""));
		ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
		if (ImGui.inputTextWithHint("##heldItem", "held item name...", heldBuf)) {
			properties.put("heldItem", heldBuf.get().replace("\0", "").trim());
		}
	}

	@Override
	public void renderDisplay(Map<String, String> properties) {
		int dim = NodeBuffers.dimLabel();
		String type = properties.getOrDefault("entityType", "");
		String name = properties.getOrDefault("name", "");

		ImGui.pushStyleColor(ImGuiCol.Text, dim);
		// Example: type "zombie" and name "Boss" show "zombie / Boss". Only a type shows "zombie",
		// and with both empty the text is "(no filters)" even if armour or held-item filters are
		// set.
		if (!type.isEmpty() && !name.isEmpty()) {
			ImGui.textWrapped(type + " / " + name);
		} else if (!type.isEmpty()) {
			ImGui.textWrapped(type);
		} else if (!name.isEmpty()) {
			ImGui.textWrapped(name);
		} else {
			ImGui.textWrapped("(no filters)");
		}
		ImGui.popStyleColor();
	}

	@Override
	public Map<String, String> defaultProperties() {
		Map<String, String> props = new HashMap<>();
		props.put("entityType", "");
		props.put("name", "");
		props.put("helmet", "");
		props.put("chestplate", "");
		props.put("leggings", "");
		props.put("boots", "");
		props.put("heldItem", "");
		return props;
	}
}
