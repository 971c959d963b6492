/*
 * Static maps shared by all nodes, so default values apply only when a key is first created. After
 * that the cached object wins over later property changes until clearNode or clearAll drops it. It
 * also estimates multiline text heights and caches a dim label color.
 */
package brinerix.bax.features.automation.node;

import imgui.ImGui;
import imgui.type.ImInt;
import imgui.type.ImString;

import java.util.HashMap;
import java.util.Map;

/**
 * cache for persistent ImGui widget state (ImString buffers, arrays, etc.)
 * keyed by (nodeId, fieldKey) so each node widget retains its edit state
 * across frames.
 */
public class NodeBuffers {
    // keys are "nodeId:fieldName"
    private static final Map<String, ImString> strings  = new HashMap<>();
    private static final Map<String, int[]>    ints     = new HashMap<>();
    private static final Map<String, float[]>  floats   = new HashMap<>();
    private static final Map<String, ImInt>    imInts   = new HashMap<>();

    public static ImString string(long nodeId, String field, String defaultVal) {
        // The buffer starts with a capacity of 256, and defaultVal is written only when the key is
        // new.
        return strings.computeIfAbsent(nodeId + ":" + field, k -> {
            ImString s = new ImString(256);
            s.set(defaultVal);
            return s;
        });
    }

    public static int[] intArr(long nodeId, String field, int defaultVal) {
        return ints.computeIfAbsent(nodeId + ":" + field, k -> new int[]{defaultVal});
    }

    public static float[] floatArr(long nodeId, String field, float... defaults) {
        // Clones the varargs array so the cached array does not share storage with the caller's; a
        // call with no defaults caches an empty array.
        return floats.computeIfAbsent(nodeId + ":" + field, k -> defaults.clone());
    }

    public static ImInt imInt(long nodeId, String field, int defaultVal) {
        return imInts.computeIfAbsent(nodeId + ":" + field, k -> new ImInt(defaultVal));
    }

    public static void clearNode(long nodeId) {
        // The trailing colon keeps node 1 from matching keys of node 12, because "12:x" does not
        // start with "1:".
        String prefix = nodeId + ":";
        strings.entrySet().removeIf(e -> e.getKey().startsWith(prefix));
        ints.entrySet().removeIf(e -> e.getKey().startsWith(prefix));
        floats.entrySet().removeIf(e -> e.getKey().startsWith(prefix));
        imInts.entrySet().removeIf(e -> e.getKey().startsWith(prefix));
    }

    public static void clearAll() {
        strings.clear();
        ints.clear();
        floats.clear();
        imInts.clear();
    }

    /**
     * estimated height of a multiline text widget for the given text,
     * using the width of "M" as the character width.
     */
    public static float multilineHeight(String text, float availWidth) {
        float charW = imgui.ImGui.calcTextSize("M").x;
        float lineH = imgui.ImGui.getTextLineHeightWithSpacing();
        float padX  = imgui.ImGui.getStyle().getFramePaddingX() * 2;
        float padY  = imgui.ImGui.getStyle().getFramePaddingY() * 2;
        float innerW = availWidth - padX;
        // Held at 1 or more so narrow widths still give a usable divisor; for example, innerW 100
        // with charW 7 gives 14 characters per line.
        int charsPerLine = Math.max(1, (int)(innerW / charW));
        int visualLines = 0;
        // The -1 limit keeps trailing empty pieces, so "a\n" counts as two lines; an empty line
        // counts as one, and a 30-character line at 14 per line counts as 3.
        for (String line : text.split("\n", -1)) {
            visualLines += line.isEmpty() ? 1 : (int) Math.ceil((double) line.length() / charsPerLine);
        }
        // The result is never shorter than two lines plus vertical padding.
        return Math.max(lineH * 2 + padY, visualLines * lineH + padY);
    }

    private static int dimLabel = 0;
    /** cached dim-gray label color U32 */
    public static int dimLabel() {
        // Zero marks the value as not yet computed, so the conversion runs on the first call and
        // is reused afterwards.
        if (dimLabel == 0) dimLabel = imgui.ImGui.colorConvertFloat4ToU32(0.45f, 0.45f, 0.52f, 1f);
        return dimLabel;
    }
}
