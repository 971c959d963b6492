/*
 * Defines the Random Delay flow node: one input, one output, and a form for a base amount and a
 * plus-or-minus variance that share one unit. Both amounts are kept as text under baseMs and
 * varianceMs whatever the unit, with unit set to ms or ticks. renderDisplay prints them as base
 * +/- variance.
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

public class RandomDelayNode implements AutomationNodeType {

    /**
     * Parallel arrays in which index 0 is milliseconds and index 1 is ticks; only the id is
     * stored.
     */
    private static final String[] UNIT_LABELS = { "ms", "Ticks" };
    private static final String[] UNIT_IDS = { "ms", "ticks" };

    @Override public String id() { return "random_delay"; }
    @Override public String displayName() { return "Random Delay"; }
    @Override public NodeCategory category() { return NodeCategory.FLOW; }

    @Override
    public List<PinDef> pins() {
        return List.of(PinDef.input(1, "In"), PinDef.output(2, "Out"));
    }

    @Override
    public void renderBody(long nodeId, Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();

        String currentUnit = properties.getOrDefault("unit", "ms");
        // Anything but ticks, including a missing unit, maps to milliseconds.
        int unitIdx = "ticks".equals(currentUnit) ? 1 : 0;

        ImInt unitSel = new ImInt(unitIdx);
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        if (ImGui.combo("##rndUnit", unitSel, UNIT_LABELS)) {
            properties.put("unit", UNIT_IDS[unitSel.get()]);
        }

        // Read after the combo, so both field captions below already show a unit picked this
        // frame.
        String unitLabel = UNIT_LABELS[unitSel.get()];

        ImGui.spacing();

        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        ImGui.text("Base (" + unitLabel + ")");
        ImGui.popStyleColor();

        // The Ms suffix in the key is kept in tick mode as well; only the unit property says how
        // the number is read.
        ImString baseBuf = NodeBuffers.string(nodeId, "baseMs",
                properties.getOrDefault("baseMs", "1000"));
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        // Only digits and ImGui's other decimal characters can be typed; no range check or parse
        // happens here.
        if (ImGui.inputText("##baseMs", baseBuf, ImGuiInputTextFlags.CharsDecimal)) {
            properties.put("baseMs", baseBuf.get().replace("\0", "").trim());
        }

        ImGui.spacing();

        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        ImGui.text("Variance +/- (" + unitLabel + ")");
        ImGui.popStyleColor();

        // Defaults to 200 when unset, matching defaultProperties.
        ImString varBuf = NodeBuffers.string(nodeId, "varianceMs",
                properties.getOrDefault("varianceMs", "200"));
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        if (ImGui.inputText("##varianceMs", varBuf, ImGuiInputTextFlags.CharsDecimal)) {
            properties.put("varianceMs", varBuf.get().replace("\0", "").trim());
        }
    }

    @Override
    public void renderDisplay(Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();
        String base = properties.getOrDefault("baseMs", "1000");
        String variance = properties.getOrDefault("varianceMs", "200");
        String unit = properties.getOrDefault("unit", "ms");
        // For example, base 1000, variance 200 and unit ms print 1000 +/- 200 ms; in tick mode the
        // suffix is t instead.
        String label = "ticks".equals(unit) ? "t" : "ms";

        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        ImGui.textWrapped(base + " +/- " + variance + " " + label);
        ImGui.popStyleColor();
    }

    @Override
    public Map<String, String> defaultProperties() {
        Map<String, String> props = new HashMap<>();
        props.put("baseMs", "1000");
        props.put("varianceMs", "200");
        props.put("unit", "ms");
        return props;
    }
}
