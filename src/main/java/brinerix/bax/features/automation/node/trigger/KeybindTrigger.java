/*
 * Defines the "Keybind" trigger node, which captures a key by polling GLFW while the node is in
 * listen mode. Clicking the node's button puts its id into two static sets shared by every node.
 * On the next render the skip marker is consumed without polling, and on later renders keys are
 * scanned until one is pressed or Escape cancels. A captured key is stored as its GLFW code in
 * "key" and a readable label in "keyName". Listen state advances only inside renderBody, so a node
 * that is not rendered stays listening.
 */
package brinerix.bax.features.automation.node.trigger;

import imgui.ImGui;
import imgui.flag.ImGuiCol;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

import brinerix.bax.features.automation.node.AutomationNodeType;
import brinerix.bax.features.automation.node.NodeBuffers;
import brinerix.bax.features.automation.node.NodeCategory;
import brinerix.bax.features.automation.node.PinDef;

public class KeybindTrigger implements AutomationNodeType {

	/**
	 * Ids of nodes currently waiting for a key press; static, so the state is keyed by node id
	 * rather than by instance.
	 */
	private static final Set<Long>    listeningNodes = new HashSet<>();
	// Nodes that just entered listen mode; their first listening frame skips key detection.
	private static final Set<Long>    skipFrame      = new HashSet<>();

	@Override
	public String id() {
		return "keybind_trigger";
	}

	@Override
	public String displayName() {
		return "Keybind";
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
		String keyName   = properties.getOrDefault("keyName", "None");
		boolean listening = listeningNodes.contains(nodeId);

		if (listening) {
			// First frame after entering listen mode: render red but skip input detection
			if (skipFrame.remove(nodeId)) {
				ImGui.pushStyleColor(ImGuiCol.Button, ImGui.colorConvertFloat4ToU32(0.8f, 0.3f, 0.3f, 1.0f));
				ImGui.button("Press a key...", ImGui.getContentRegionAvailX(), 0);
				ImGui.setItemAllowOverlap();
				ImGui.popStyleColor();
				return;
			}

			ImGui.pushStyleColor(ImGuiCol.Button, ImGui.colorConvertFloat4ToU32(0.8f, 0.3f, 0.3f, 1.0f));
			ImGui.button("Press a key...", ImGui.getContentRegionAvailX(), 0);
			ImGui.setItemAllowOverlap();
			ImGui.popStyleColor();

			// Reads key state directly from the game window's GLFW handle rather than through
			// ImGui input.
			long window = Minecraft.getInstance().getWindow().handle();

			// ESC cancels listening
			if (GLFW.glfwGetKey(window, GLFW.GLFW_KEY_ESCAPE) == GLFW.GLFW_PRESS) {
				// Leaves "key" and "keyName" untouched, so the previous binding survives a cancel.
				listeningNodes.remove(nodeId);
				return;
			}

			// Scan all GLFW keys; skip modifiers
			for (int k = 32; k <= 348; k++) {
				if (isModifier(k)) continue;
				if (GLFW.glfwGetKey(window, k) == GLFW.GLFW_PRESS) {
					// The key code is stored as decimal text and the label is resolved once at
					// capture time; renderDisplay shows only the stored label.
					properties.put("key", String.valueOf(k));
					properties.put("keyName", resolveKeyName(k));
					listeningNodes.remove(nodeId);
					return;
				}
			}
		} else {
			// The button's label is the current key name. Clicking it adds the node to both sets,
			// which starts the one-frame delay before polling begins.
			if (ImGui.button(keyName, ImGui.getContentRegionAvailX(), 0)) {
				listeningNodes.add(nodeId);
				skipFrame.add(nodeId); // skip detection on the next frame
			}
			ImGui.setItemAllowOverlap();
		}
	}

	@Override
	public void renderDisplay(Map<String, String> properties) {
		int dim = NodeBuffers.dimLabel();
		String keyName = properties.getOrDefault("keyName", "None");
		ImGui.pushStyleColor(ImGuiCol.Text, dim);
		ImGui.textWrapped(keyName);
		ImGui.popStyleColor();
	}

	@Override
	public Map<String, String> defaultProperties() {
		Map<String, String> props = new HashMap<>();
		props.put("key", "0");
		props.put("keyName", "None");
		return props;
	}

	/**
	 * True for the left and right Control, Alt, Shift and Super keys, which the capture scan
	 * skips.
	 */
	private static boolean isModifier(int key) {
		return key == GLFW.GLFW_KEY_LEFT_CONTROL   || key == GLFW.GLFW_KEY_RIGHT_CONTROL ||
		       key == GLFW.GLFW_KEY_LEFT_ALT       || key == GLFW.GLFW_KEY_RIGHT_ALT     ||
		       key == GLFW.GLFW_KEY_LEFT_SHIFT     || key == GLFW.GLFW_KEY_RIGHT_SHIFT   ||
		       key == GLFW.GLFW_KEY_LEFT_SUPER     || key == GLFW.GLFW_KEY_RIGHT_SUPER;
	}

	/**
	 * Turns a GLFW key code into a label. Codes of 0 or below, such as the default "0", give
	 * "None". Otherwise GLFW's layout-aware printable name is tried first and upper-cased, so the
	 * A key gives "A" on a layout that types 'a'.
	 */
	public static String resolveKeyName(int glfwKey) {
		if (glfwKey <= 0) return "None";
		String name = GLFW.glfwGetKeyName(glfwKey, 0);
		if (name != null) return name.toUpperCase();
		// Non-printable keys get a fixed label; any key not listed, such as 300, becomes "Key
		// 300".
		return switch (glfwKey) {
			case GLFW.GLFW_KEY_SPACE        -> "Space";
			case GLFW.GLFW_KEY_ENTER        -> "Enter";
			case GLFW.GLFW_KEY_BACKSPACE    -> "Backspace";
			case GLFW.GLFW_KEY_TAB          -> "Tab";
			case GLFW.GLFW_KEY_DELETE       -> "Delete";
			case GLFW.GLFW_KEY_INSERT       -> "Insert";
			case GLFW.GLFW_KEY_UP           -> "Up";
			case GLFW.GLFW_KEY_DOWN         -> "Down";
			case GLFW.GLFW_KEY_LEFT         -> "Left";
			case GLFW.GLFW_KEY_RIGHT        -> "Right";
			case GLFW.GLFW_KEY_HOME         -> "Home";
			case GLFW.GLFW_KEY_END          -> "End";
			case GLFW.GLFW_KEY_PAGE_UP      -> "PgUp";
			case GLFW.GLFW_KEY_PAGE_DOWN    -> "PgDn";
			case GLFW.GLFW_KEY_F1           -> "F1";
			case GLFW.GLFW_KEY_F2           -> "F2";
			case GLFW.GLFW_KEY_F3           -> "F3";
			case GLFW.GLFW_KEY_F4           -> "F4";
			case GLFW.GLFW_KEY_F5           -> "F5";
			case GLFW.GLFW_KEY_F6           -> "F6";
			case GLFW.GLFW_KEY_F7           -> "F7";
			case GLFW.GLFW_KEY_F8           -> "F8";
			case GLFW.GLFW_KEY_F9           -> "F9";
			case GLFW.GLFW_KEY_F10          -> "F10";
			case GLFW.GLFW_KEY_F11          -> "F11";
			case GLFW.GLFW_KEY_F12          -> "F12";
			case GLFW.GLFW_KEY_CAPS_LOCK    -> "CapsLock";
			case GLFW.GLFW_KEY_NUM_LOCK     -> "NumLock";
			default                         -> "Key " + glfwKey;
		};
	}
}
