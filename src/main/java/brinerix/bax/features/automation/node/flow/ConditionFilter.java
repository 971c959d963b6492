/*
 * Defines the Condition flow node: one In pin, Pass and Fail outputs, and an ImGui form whose
 * settings are all kept as strings in the node's property map. renderBody draws the form and
 * writes each change straight into that map, and it also rewrites the older holding_item_sbid
 * layout when it finds one. renderDisplay only reads the map to print a one-line summary, and
 * defaultProperties seeds the keys a new node starts with. The type picked in the first combo
 * decides which extra fields are drawn and which keys matter.
 */
package brinerix.bax.features.automation.node.flow;

import imgui.ImGui;
import imgui.flag.ImGuiCol;
import imgui.type.ImInt;
import imgui.type.ImString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brinerix.bax.data.Island;
import brinerix.bax.features.automation.node.AutomationNodeType;
import brinerix.bax.features.automation.node.NodeBuffers;
import brinerix.bax.features.automation.node.NodeCategory;
import brinerix.bax.features.automation.node.PinDef;

public class ConditionFilter implements AutomationNodeType {

    /**
     * Labels shown in the type combo; each index must line up with CONDITION_IDS, because the
     * combo index is what picks the stored id.
     */
    private static final String[] CONDITION_TYPES = {
            "Holding Item", "Inventory Contains", "Sneaking",
            "On SkyBlock", "In GUI", "Current Island"
    };
    private static final String[] CONDITION_IDS = {
            "holding_item", "inventory_contains", "sneaking",
            "on_skyblock", "in_gui", "current_island"
    };

    /**
     * Parallel label and id arrays for the Match By combo; the id, not the label, is saved as
     * itemMatchMode.
     */
    private static final String[] ITEM_MATCH_MODES = { "Name", "Lore", "SkyBlock ID" };
    private static final String[] ITEM_MATCH_IDS = { "name", "lore", "sbid" };

    @Override public String id() { return "condition"; }
    @Override public String displayName() { return "Condition"; }
    @Override public NodeCategory category() { return NodeCategory.FLOW; }

    @Override
    public List<PinDef> pins() {
        return List.of(
                PinDef.input(1, "In"),
                PinDef.output(2, "Pass"),
                PinDef.output(3, "Fail")
        );
    }

    @Override
    public void renderBody(long nodeId, Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();

        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        ImGui.text("Condition");
        ImGui.popStyleColor();

        // A node with no conditionType is treated as holding_item, the same default that
        // defaultProperties uses.
        String currentType = properties.getOrDefault("conditionType", "holding_item");

        // Convert the legacy "holding_item_sbid" condition into "holding_item" matched by SkyBlock ID
        if ("holding_item_sbid".equals(currentType)) {
            properties.put("conditionType", "holding_item");
            properties.put("itemMatchMode", "sbid");
            String old = properties.getOrDefault("skyblockId", "");
            if (!old.isEmpty()) properties.put("itemFilter", old);
            // Keeps the local copy in step, so this same frame already selects and draws the
            // converted type.
            currentType = "holding_item";
        }

        // Maps the stored id to a combo index. An unknown id falls back to index 0, so the combo
        // shows Holding Item while the stored value stays unchanged until the user picks a type.
        int currentIdx = 0;
        for (int i = 0; i < CONDITION_IDS.length; i++) {
            if (CONDITION_IDS[i].equals(currentType)) { currentIdx = i; break; }
        }

        ImInt sel = new ImInt(currentIdx);
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        if (ImGui.combo("##condType", sel, CONDITION_TYPES)) {
            properties.put("conditionType", CONDITION_IDS[sel.get()]);
        }

        ImGui.spacing();

        // Reads the selection after the combo, so a type picked this frame gets its fields drawn
        // at once; sneaking and on_skyblock match no case and show no extra fields.
        String type = CONDITION_IDS[sel.get()];

        switch (type) {
            case "holding_item", "inventory_contains" -> {
                ImGui.pushStyleColor(ImGuiCol.Text, dim);
                ImGui.text("Match By");
                ImGui.popStyleColor();

                String curMode = properties.getOrDefault("itemMatchMode", "name");
                int modeIdx = 0;
                for (int i = 0; i < ITEM_MATCH_IDS.length; i++) {
                    if (ITEM_MATCH_IDS[i].equals(curMode)) { modeIdx = i; break; }
                }
                ImInt modeSel = new ImInt(modeIdx);
                ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
                if (ImGui.combo("##itemMatchMode", modeSel, ITEM_MATCH_MODES)) {
                    properties.put("itemMatchMode", ITEM_MATCH_IDS[modeSel.get()]);
                }

                // The placeholder follows the mode just selected; for example, picking SkyBlock ID
                // shows the HYPERION example in the same frame.
                String hint = switch (ITEM_MATCH_IDS[modeSel.get()]) {
                    case "lore" -> "lore text...";
                    case "sbid" -> "e.g. HYPERION...";
                    default -> "item name...";
                };

                // Seeds the text buffer from itemFilter, falling back to the older itemName key
                // and then to an empty string.
                ImString buf = NodeBuffers.string(nodeId, "itemFilter",
                        properties.getOrDefault("itemFilter", properties.getOrDefault("itemName", "")));
                ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
                if (ImGui.inputTextWithHint("##itemFilter", hint, buf)) {
                    // Strips NUL characters left in the buffer and trims spaces before saving; the
                    // value is written only on frames where the text was edited.
                    properties.put("itemFilter", buf.get().replace("\0", "").trim());
                }
            }
            case "in_gui" -> {
                ImString buf = NodeBuffers.string(nodeId, "guiTitle", properties.getOrDefault("guiTitle", ""));
                ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
                if (ImGui.inputTextWithHint("##guiTitle", "empty = any gui...", buf)) {
                    properties.put("guiTitle", buf.get().replace("\0", "").trim());
                }
            }
            case "current_island" -> {
                // islandFilter holds an Island constant name and defaults to HUB; the combo lists
                // display names in enum order.
                String currentIsland = properties.getOrDefault("islandFilter", "HUB");
                Island[] islands = Island.values();
                String[] names = new String[islands.length];
                int curIdx = 0;
                for (int j = 0; j < islands.length; j++) {
                    names[j] = islands[j].getDisplayName();
                    // Matches on the enum name. If nothing matches, curIdx stays 0 and the first
                    // island is preselected without changing the stored value.
                    if (islands[j].name().equals(currentIsland)) curIdx = j;
                }
                ImInt islandSel = new ImInt(curIdx);
                ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
                if (ImGui.combo("##islandFilter", islandSel, names)) {
                    // Saves the constant name rather than the display text; renderDisplay turns it
                    // back into a display name.
                    properties.put("islandFilter", islands[islandSel.get()].name());
                }
            }
        }
    }

    @Override
    public void renderDisplay(Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();
        // This method reads the map without rewriting legacy types, so a node that renderBody has
        // not yet touched still shows its holding_item_sbid summary.
        String type = properties.getOrDefault("conditionType", "holding_item");

        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        switch (type) {
            case "holding_item" -> {
                String mode = properties.getOrDefault("itemMatchMode", "name");
                // Falls back to itemName, then to ?. An explicitly empty filter prints (any); for
                // example, mode sbid with an empty filter shows Holding [sbid] (any).
                String val = properties.getOrDefault("itemFilter", properties.getOrDefault("itemName", "?"));
                ImGui.textWrapped("Holding [" + mode + "] " + (val.isEmpty() ? "(any)" : val));
            }
            case "holding_item_sbid" -> ImGui.textWrapped("SB ID: " + properties.getOrDefault("skyblockId", "?"));
            case "inventory_contains" -> {
                String mode = properties.getOrDefault("itemMatchMode", "name");
                String val = properties.getOrDefault("itemFilter", properties.getOrDefault("itemName", "?"));
                ImGui.textWrapped("Has [" + mode + "] " + (val.isEmpty() ? "(any)" : val));
            }
            case "in_gui" -> {
                String title = properties.getOrDefault("guiTitle", "");
                ImGui.textWrapped("In GUI: " + (title.isEmpty() ? "(any)" : title));
            }
            case "on_skyblock" -> ImGui.textWrapped("On SkyBlock?");
            case "sneaking" -> ImGui.textWrapped("Sneaking");
            case "current_island" -> {
                String id = properties.getOrDefault("islandFilter", "HUB");
                String name = id;
                // valueOf throws for a name that is not an Island constant, and the catch keeps
                // the raw id as the label; for example, FOO prints Island: FOO.
                try { name = Island.valueOf(id).getDisplayName(); } catch (Exception ignored) {}
                ImGui.textWrapped("Island: " + name);
            }
            default -> ImGui.textWrapped(type);
        }
        ImGui.popStyleColor();
    }

    @Override
    public Map<String, String> defaultProperties() {
        // Includes no skyblockId or itemName keys; those are read only as fallbacks for older
        // property maps.
        Map<String, String> props = new HashMap<>();
        props.put("conditionType", "holding_item");
        props.put("itemFilter", "");
        props.put("itemMatchMode", "name");
        props.put("guiTitle", "");
        props.put("islandFilter", "HUB");
        return props;
    }
}
