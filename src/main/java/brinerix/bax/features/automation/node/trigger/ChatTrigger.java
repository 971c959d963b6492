/*
 * Defines the "Chat Message" trigger node: a single-output node whose settings live as strings in
 * the shared properties map under "mode", "regex" and "systemOnly". renderBody edits that map in
 * place from ImGui widgets, writing a key only on a frame where its widget reports a change.
 * renderDisplay reads the same keys to draw a one-line summary, and defaultProperties seeds all
 * three keys for a new node.
 */
package brinerix.bax.features.automation.node.trigger;

import imgui.ImGui;
import imgui.flag.ImGuiCol;
import imgui.type.ImBoolean;
import imgui.type.ImInt;
import imgui.type.ImString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brinerix.bax.features.automation.node.AutomationNodeType;
import brinerix.bax.features.automation.node.NodeBuffers;
import brinerix.bax.features.automation.node.NodeCategory;
import brinerix.bax.features.automation.node.PinDef;

public class ChatTrigger implements AutomationNodeType {

	/**
	 * Combo labels in index order; renderBody maps index 1 to "regex", 2 to "matches" and anything
	 * else to "contains", so reordering this array changes which stored value each label writes.
	 */
	private static final String[] MODES = {"Contains", "Regex", "Matches"};

	@Override
	public String id() {
		return "chat_trigger";
	}

	@Override
	public String displayName() {
		return "Chat Message";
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
		ImGui.text("Mode");
		ImGui.popStyleColor();

		String mode = properties.getOrDefault("mode", "contains");
		// A missing or unrecognised stored mode falls to index 0, so the combo shows Contains
		// while the map keeps the old value until the user picks an entry.
		int modeIdx = switch (mode) {
			case "regex" -> 1;
			case "matches" -> 2;
			default -> 0;
		};
		ImInt sel = new ImInt(modeIdx);
		ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
		if (ImGui.combo("##mode", sel, MODES)) {
			properties.put("mode", switch (sel.get()) {
				case 1 -> "regex";
				case 2 -> "matches";
				default -> "contains";
			});
		}

		ImGui.spacing();

		ImString buf = NodeBuffers.string(nodeId, "regex",
			properties.getOrDefault("regex", ""));
		ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
		if (ImGui.inputTextWithHint("##regex", "text or regex...", buf)) {
			// NUL characters and surrounding whitespace are removed before storing, so "  foo " is
			// saved as "foo".
			properties.put("regex", buf.get().replace("\0", "").trim());
		}

		// Reads the selection after the combo call, so the group-placeholder hint appears on the
		// same frame Regex is chosen.
		if (sel.get() == 1) {
			ImGui.pushStyleColor(ImGuiCol.Text, dim);
			ImGui.textWrapped("groups: {1} {2}.. or {name} via (?<name>..)");
			ImGui.popStyleColor();
		}

		ImGui.spacing();

		// parseBoolean treats anything other than "true" (ignoring case) as false, so a missing or
		// malformed value shows an unchecked box.
		ImBoolean systemOnly = new ImBoolean(
			Boolean.parseBoolean(properties.getOrDefault("systemOnly", "false")));
		if (ImGui.checkbox("System Only", systemOnly)) {
			properties.put("systemOnly", String.valueOf(systemOnly.get()));
		}
	}

	@Override
	public void renderDisplay(Map<String, String> properties) {
		int dim = NodeBuffers.dimLabel();

		String pattern    = properties.getOrDefault("regex", "");
		String mode       = properties.getOrDefault("mode", "contains");
		boolean systemOnly = Boolean.parseBoolean(properties.getOrDefault("systemOnly", "false"));

		String modeLabel = switch (mode) {
			case "regex"   -> "regex";
			case "matches" -> "matches";
			default        -> "contains";
		};

		ImGui.pushStyleColor(ImGuiCol.Text, dim);
		// Example: mode "regex", pattern "^Hi", systemOnly "true" gives "[regex] ^Hi [sys]"; an
		// empty pattern gives "[contains] (any)".
		ImGui.textWrapped((pattern.isEmpty() ? "[" + modeLabel + "] (any)" : "[" + modeLabel + "] " + pattern)
			+ (systemOnly ? " [sys]" : ""));
		ImGui.popStyleColor();
	}

	@Override
	public Map<String, String> defaultProperties() {
		Map<String, String> props = new HashMap<>();
		props.put("mode", "contains");
		props.put("regex", "");
		props.put("systemOnly", "false");
		return props;
	}
}
