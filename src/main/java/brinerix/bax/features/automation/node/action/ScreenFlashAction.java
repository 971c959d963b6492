/*
 * Action node that edits a flash color and a duration. The color is kept as an ARGB hex string and
 * decoded into the cached float array every frame, so the property is always the source of truth.
 * Clicking the swatch copies that color, the node id and the node's live properties map into
 * public static fields for other code to read. Duration is an integer slider from 100 to 3000 ms
 * stored as "durationMs".
 */
package brinerix.bax.features.automation.node.action;

import imgui.ImGui;
import imgui.flag.ImGuiCol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brinerix.bax.features.automation.node.AutomationNodeType;
import brinerix.bax.features.automation.node.NodeBuffers;
import brinerix.bax.features.automation.node.NodeCategory;
import brinerix.bax.features.automation.node.PinDef;

public class ScreenFlashAction implements AutomationNodeType {
    /** shared state for the color picker across all screen flash nodes */
    public static boolean pickerOpen = false;
    /**
     * Four floats in RGBA order, overwritten with the clicked node's color when a swatch is
     * pressed.
     */
    public static final float[] pickerColor = {1f, 0.3f, 0.3f, 0.6f};
    public static long pickerNodeId = 0;
    /**
     * Holds the clicked node's own properties map, not a copy, so writes through it change that
     * node.
     */
    public static Map<String, String> pickerProperties = null;

    @Override public String id() { return "screen_flash"; }
    @Override public String displayName() { return "Screen Flash"; }
    @Override public NodeCategory category() { return NodeCategory.ACTION; }

    @Override
    public List<PinDef> pins() {
        return List.of(
            PinDef.input(1, "In")
        );
    }

    @Override
    public void renderBody(long nodeId, Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();
        String hex = properties.getOrDefault("color", "99FF4D4D");
        float[] color = NodeBuffers.floatArr(nodeId, "color", 1f, 0.3f, 0.3f, 0.6f);

        try {
            long c = Long.parseUnsignedLong(hex, 16);
            // Bytes run ARGB from high to low: 99FF4D4D gives alpha 0x99/255 = 0.6, red 1.0, and
            // green and blue 0x4D/255 ≈ 0.3. A malformed string throws before any write and leaves
            // the previous values in place.
            color[3] = ((c >> 24) & 0xFF) / 255f;
            color[0] = ((c >> 16) & 0xFF) / 255f;
            color[1] = ((c >> 8)  & 0xFF) / 255f;
            color[2] = (c & 0xFF) / 255f;
        } catch (Exception ignored) {}

        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        ImGui.text("Color");
        ImGui.popStyleColor();

        // The swatch spans the available width at 20 pixels high and returns true on the frame it
        // is clicked.
        if (ImGui.colorButton("##colorBtn", color,
                imgui.flag.ImGuiColorEditFlags.AlphaPreview | imgui.flag.ImGuiColorEditFlags.NoTooltip,
                ImGui.getContentRegionAvailX(), 20f)) {
            pickerOpen = true;
            System.arraycopy(color, 0, pickerColor, 0, 4);
            pickerNodeId = nodeId;
            pickerProperties = properties;
        }
        // Allows later items that overlap the swatch to take input.
        ImGui.setItemAllowOverlap();

        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        ImGui.text("Duration");
        ImGui.popStyleColor();

        int[] duration = NodeBuffers.intArr(nodeId, "dur",
                Integer.parseInt(properties.getOrDefault("durationMs", "500")));
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        if (ImGui.sliderInt("##dur", duration, 100, 3000, "%d ms")) {
            properties.put("durationMs", String.valueOf(duration[0]));
        }
        ImGui.setItemAllowOverlap();
    }

    @Override
    public void renderDisplay(Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();
        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        // Shows only the duration; the color is not part of the compact display.
        ImGui.textWrapped(properties.getOrDefault("durationMs", "500") + " ms");
        ImGui.popStyleColor();
    }

    @Override public Map<String, String> defaultProperties() {
        return new HashMap<>(Map.of(
            "color", "99FF4D4D",
            "durationMs", "500"
        ));
    }
}
