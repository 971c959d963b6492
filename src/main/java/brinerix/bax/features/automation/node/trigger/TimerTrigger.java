/*
 * Adds a timer trigger node type with a single output pin and three modes: a repeating interval,
 * once an hour at a given minute, or once a day at a given hour and minute. The mode and its
 * numbers are kept as strings in the node's property map under "mode", "min", "sec", "schedHour"
 * and "schedMin". renderBody edits that map through ImGui widgets whose text buffers come from
 * NodeBuffers, keyed by node id and field name. renderDisplay reads the same map to print a short
 * summary, and defaultProperties supplies the starting values that match every getOrDefault
 * fallback.
 */
package brinerix.bax.features.automation.node.trigger;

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

/** Узел-триггер таймера. Три режима: интервал, каждый час (:MM), каждый день (HH:MM). */
public class TimerTrigger implements AutomationNodeType {

    /**
     * Parallel to MODE_IDS by index: the combo shows these labels, while the map stores the id at
     * the same index.
     */
    private static final String[] MODE_LABELS = {"Interval", "Hourly", "Daily"};
    private static final String[] MODE_IDS    = {"interval", "hourly", "daily"};

    @Override public String       id()          { return "timer_trigger"; }
    @Override public String       displayName() { return "Timer"; }
    @Override public NodeCategory category()    { return NodeCategory.TRIGGER; }

    @Override
    public List<PinDef> pins() { return List.of(PinDef.output(1, "Out")); }

    @Override
    public void renderBody(long nodeId, Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();

        // Mode selector
        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        ImGui.text("Mode");
        ImGui.popStyleColor();

        // A missing or unknown mode counts as index 0, so the combo shows "Interval".
        String currentMode = properties.getOrDefault("mode", "interval");
        int modeIdx = 0;
        for (int i = 0; i < MODE_IDS.length; i++) if (MODE_IDS[i].equals(currentMode)) { modeIdx = i; break; }
        ImInt modeSel = new ImInt(modeIdx);
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        if (ImGui.combo("##timerMode", modeSel, MODE_LABELS)) {
            // The id, not the label, is written back, so renderDisplay and the switch below
            // compare against ids.
            properties.put("mode", MODE_IDS[modeSel.get()]);
        }
        ImGui.spacing();

        // Switching on the combo's current selection rather than the stored string makes a newly
        // picked mode draw its fields in the same frame.
        switch (MODE_IDS[modeSel.get()]) {
            case "interval" -> {
                renderMinSecFields(nodeId, properties);
            }
            case "hourly" -> {
                ImGui.pushStyleColor(ImGuiCol.Text, dim);
                ImGui.text("Fire at minute");
                ImGui.popStyleColor();
                // Each field's buffer is looked up by node id and name and seeded with the stored
                // value, so two timer nodes never share text.
                ImString minBuf = NodeBuffers.string(nodeId, "schedMin", properties.getOrDefault("schedMin", "0"));
                ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
                if (ImGui.inputText("##schedMin", minBuf, ImGuiInputTextFlags.CharsDecimal)) {
                    // NUL characters and surrounding whitespace are stripped before storing;
                    // CharsDecimal limits typing to numeric characters but does not check the
                    // range, so "75" is stored as is.
                    properties.put("schedMin", minBuf.get().replace("\0", "").trim());
                }
            }
            case "daily" -> {
                ImGui.pushStyleColor(ImGuiCol.Text, dim);
                ImGui.text("Fire at");
                ImGui.popStyleColor();
                ImString hourBuf = NodeBuffers.string(nodeId, "schedHour", properties.getOrDefault("schedHour", "12"));
                ImGui.setNextItemWidth(80f);
                if (ImGui.inputText("##schedHour", hourBuf, ImGuiInputTextFlags.CharsDecimal)) {
                    properties.put("schedHour", hourBuf.get().replace("\0", "").trim());
                }
                ImGui.sameLine();
                ImGui.pushStyleColor(ImGuiCol.Text, dim);
                ImGui.text(":");
                ImGui.popStyleColor();
                ImGui.sameLine();
                // This field uses its own buffer name, "schedMinD", but writes the same "schedMin"
                // property as the hourly field, so both modes share one minute value.
                ImString minBuf = NodeBuffers.string(nodeId, "schedMinD", properties.getOrDefault("schedMin", "0"));
                ImGui.setNextItemWidth(80f);
                if (ImGui.inputText("##schedMinD", minBuf, ImGuiInputTextFlags.CharsDecimal)) {
                    properties.put("schedMin", minBuf.get().replace("\0", "").trim());
                }
            }
        }
    }

    /** Min/sec interval input fields. */
    public static void renderMinSecFields(long nodeId, Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();

        ImString minBuf = NodeBuffers.string(nodeId, "min", properties.getOrDefault("min", "1"));
        ImGui.setNextItemWidth(80f);
        if (ImGui.inputText("##min", minBuf, ImGuiInputTextFlags.CharsDecimal)) {
            properties.put("min", minBuf.get().replace("\0", "").trim());
        }
        ImGui.setItemAllowOverlap();
        ImGui.sameLine();
        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        ImGui.text("min");
        ImGui.popStyleColor();

        // The seconds field stays on the same row, 16 pixels after the "min" label.
        ImGui.sameLine(0, 16f);
        ImString secBuf = NodeBuffers.string(nodeId, "sec", properties.getOrDefault("sec", "0"));
        ImGui.setNextItemWidth(80f);
        if (ImGui.inputText("##sec", secBuf, ImGuiInputTextFlags.CharsDecimal)) {
            properties.put("sec", secBuf.get().replace("\0", "").trim());
        }
        ImGui.setItemAllowOverlap();
        ImGui.sameLine();
        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        ImGui.text("sec");
        ImGui.popStyleColor();
    }

    @Override
    public void renderDisplay(Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();
        String mode = properties.getOrDefault("mode", "interval");
        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        switch (mode) {
            case "hourly" -> {
                String m = properties.getOrDefault("schedMin", "0");
                // The minute is parsed and zero-padded, so "5" shows as "Hourly at :05" and an
                // unparsable value shows ":00".
                ImGui.textWrapped("Hourly at :" + String.format("%02d", safeInt(m, 0)));
            }
            case "daily" -> {
                String h = properties.getOrDefault("schedHour", "12");
                String m = properties.getOrDefault("schedMin", "0");
                // Hour "9" and minute "30" give "Daily at 09:30"; a bad hour falls back to 12 and
                // a bad minute to 0.
                ImGui.textWrapped("Daily at "
                        + String.format("%02d:%02d", safeInt(h, 12), safeInt(m, 0)));
            }
            // Interval mode and any unknown mode land here, and the raw strings are shown
            // unparsed, for example "1m 0s".
            default -> {
                String min = properties.getOrDefault("min", "1");
                String sec = properties.getOrDefault("sec", "0");
                ImGui.textWrapped(min + "m " + sec + "s");
            }
        }
        ImGui.popStyleColor();
    }

    /**
     * Any exception, including a null string or non-numeric text, returns the default instead of
     * failing the draw.
     */
    private static int safeInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    @Override
    public Map<String, String> defaultProperties() {
        // A fresh mutable map is built on each call.
        Map<String, String> props = new HashMap<>();
        props.put("mode",      "interval");
        props.put("min",       "1");
        props.put("sec",       "0");
        props.put("schedMin",  "0");
        props.put("schedHour", "12");
        return props;
    }
}
