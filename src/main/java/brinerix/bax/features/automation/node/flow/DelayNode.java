/*
 * Defines the Delay flow node with one input and one output, plus the form that sets its length
 * and unit. The amount is always stored as text under delayMs, and the unit property says whether
 * it counts milliseconds or ticks.
 */
package brinerix.bax.features.automation.node.flow;

import imgui.ImGui;
import imgui.flag.ImGuiCol;
import imgui.flag.ImGuiInputTextFlags;
import imgui.type.ImInt;
import imgui.type.ImString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brinerix.bax.features.automation.node.AutomationNodeType;
import brinerix.bax.features.automation.node.NodeBuffers;
import brinerix.bax.features.automation.node.NodeCategory;
import brinerix.bax.features.automation.node.PinDef;

public class DelayNode implements AutomationNodeType {

    /**
     * Parallel arrays: the label is shown in the combo and the caption, and the id is saved as
     * unit.
     */
    private static final String[] UNIT_LABELS = { "ms", "Ticks" };
    private static final String[] UNIT_IDS = { "ms", "ticks" };

    @Override public String id() { return "delay"; }
    @Override public String displayName() { return "Delay"; }
    @Override public NodeCategory category() { return NodeCategory.FLOW; }

    @Override
    public List<PinDef> pins() {
        return List.of(
                PinDef.input(1, "In"),
                PinDef.output(2, "Out")
        );
    }

    @Override
    public void renderBody(long nodeId, Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();

        String currentUnit = properties.getOrDefault("unit", "ms");
        // Any unit other than ticks, including a missing one, selects index 0, milliseconds.
        int unitIdx = "ticks".equals(currentUnit) ? 1 : 0;

        ImInt unitSel = new ImInt(unitIdx);
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        if (ImGui.combo("##delayUnit", unitSel, UNIT_LABELS)) {
            properties.put("unit", UNIT_IDS[unitSel.get()]);
        }

        ImGui.spacing();

        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        // Uses the selection read after the combo, so the caption switches unit in the same frame
        // the combo changes.
        ImGui.text("Delay (" + UNIT_LABELS[unitSel.get()] + ")");
        ImGui.popStyleColor();

        // The key stays delayMs even in tick mode, so a tick count is stored there too.
        ImString buf = NodeBuffers.string(nodeId, "delayMs",
                properties.getOrDefault("delayMs", "1000"));
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        // CharsDecimal limits typed characters to ImGui's decimal set; the text is not parsed
        // here, only stripped of NULs and trimmed.
        if (ImGui.inputText("##delayMs", buf, ImGuiInputTextFlags.CharsDecimal)) {
            properties.put("delayMs", buf.get().replace("\0", "").trim());
        }
    }

    @Override
    public void renderDisplay(Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();
        String unit = properties.getOrDefault("unit", "ms");
        // Abbreviates ticks to t; for example, unit ticks with delayMs 20 shows 20 t.
        String label = "ticks".equals(unit) ? "t" : "ms";
        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        ImGui.textWrapped(properties.getOrDefault("delayMs", "1000") + " " + label);
        ImGui.popStyleColor();
    }

    @Override
    public Map<String, String> defaultProperties() {
        Map<String, String> props = new HashMap<>();
        props.put("delayMs", "1000");
        props.put("unit", "ms");
        return props;
    }
}
