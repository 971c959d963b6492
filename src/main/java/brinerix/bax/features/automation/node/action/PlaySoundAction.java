/*
 * Action node that edits a volume and one of two sound sources. The mode combo maps index 0 to
 * "minecraft" and 1 to "custom", and chooses between a sound id text field and a picker over the
 * files listed by CustomSoundPlayer. All settings are stored as strings, so the volume goes
 * through Float.parseFloat and String.valueOf. The display line shows the chosen file or the sound
 * id.
 */
package brinerix.bax.features.automation.node.action;

import imgui.ImGui;
import imgui.flag.ImGuiCol;
import imgui.type.ImInt;
import imgui.type.ImString;

import java.awt.Desktop;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brinerix.bax.features.automation.CustomSoundPlayer;
import brinerix.bax.features.automation.node.AutomationNodeType;
import brinerix.bax.features.automation.node.NodeBuffers;
import brinerix.bax.features.automation.node.NodeCategory;
import brinerix.bax.features.automation.node.PinDef;

public class PlaySoundAction implements AutomationNodeType {
    /**
     * Index order must match the mapping used below: 0 is "minecraft" and 1 is "custom".
     */
    private static final String[] MODES = {"Minecraft", "Custom"};

    @Override public String id() { return "play_sound"; }
    @Override public String displayName() { return "Play Sound"; }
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

        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        ImGui.text("Volume");
        ImGui.popStyleColor();
        float[] vol = NodeBuffers.floatArr(nodeId, "volume",
                Float.parseFloat(properties.getOrDefault("volume", "1.0")));
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        // Range is 0 to 2, shown with one decimal, so 1.25 displays as 1.3 while the full float is
        // stored.
        if (ImGui.sliderFloat("##vol", vol, 0f, 2f, "%.1f")) {
            properties.put("volume", String.valueOf(vol[0]));
        }

        ImGui.spacing();
        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        ImGui.text("Source");
        ImGui.popStyleColor();
        // Unlike the other widgets, the mode index is rebuilt from the property each frame instead
        // of being cached, so the property is the only record of the selection.
        ImInt mode = new ImInt("custom".equals(properties.getOrDefault("mode", "minecraft")) ? 1 : 0);
        ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
        if (ImGui.combo("##mode", mode, MODES)) {
            properties.put("mode", mode.get() == 1 ? "custom" : "minecraft");
        }

        ImGui.spacing();
        // Reads the combo's value after any change in this frame, so switching mode swaps the
        // fields at once.
        if (mode.get() == 0) {
            ImString buf = NodeBuffers.string(nodeId, "sound",
                    properties.getOrDefault("sound", "block.note_block.pling"));
            ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
            if (ImGui.inputTextWithHint("##sound", "e.g. block.note_block.pling", buf)) {
                properties.put("sound", buf.get().replace("\0", "").trim());
            }
        } else {
            ImGui.pushStyleColor(ImGuiCol.Text, dim);
            ImGui.text("Sound File");
            ImGui.popStyleColor();
            // The file list is fetched again on every frame in which custom mode is shown.
            String[] files = CustomSoundPlayer.listSounds();
            if (files.length != 0) {
                String current = properties.getOrDefault("customFile", "");
                // If the stored name is not in the list, the combo shows index 0.
                int selectedIdx = 0;
                for (int i = 0; i < files.length; i++) {
                    if (files[i].equals(current)) { selectedIdx = i; break; }
                }
                ImInt sel = new ImInt(selectedIdx);
                ImGui.setNextItemWidth(ImGui.getContentRegionAvailX());
                if (ImGui.combo("##customFile", sel, files)) {
                    properties.put("customFile", files[sel.get()]);
                }
                // An empty customFile is filled with the first listed file, so a new node gets a
                // concrete file without a pick; a stored name missing from the list is left
                // unchanged.
                if (current.isEmpty() && files.length > 0) {
                    properties.put("customFile", files[0]);
                }
            } else {
                ImGui.pushStyleColor(ImGuiCol.Text, dim);
                ImGui.textWrapped("No .wav files found");
                ImGui.popStyleColor();
            }
            ImGui.spacing();
            if (ImGui.button("Open Folder", ImGui.getContentRegionAvailX(), 0)) {
                // Any failure to open the folder is swallowed, so the button then does nothing.
                try { Desktop.getDesktop().open(CustomSoundPlayer.getSoundsDir().toFile()); }
                catch (Exception ignored) {}
            }
        }
    }

    @Override
    public void renderDisplay(Map<String, String> properties) {
        int dim = NodeBuffers.dimLabel();
        // An absent or unrecognized mode shows the sound id, matching the combo's index 0
        // fallback.
        String mode = properties.getOrDefault("mode", "minecraft");
        ImGui.pushStyleColor(ImGuiCol.Text, dim);
        if ("custom".equals(mode)) {
            String file = properties.getOrDefault("customFile", "");
            ImGui.textWrapped(file.isEmpty() ? "No file selected" : file);
        } else {
            ImGui.textWrapped(properties.getOrDefault("sound", "block.note_block.pling"));
        }
        ImGui.popStyleColor();
    }

    @Override public Map<String, String> defaultProperties() {
        // customFile starts empty and is filled the first time the custom picker renders with
        // files present.
        Map<String, String> props = new HashMap<>();
        props.put("mode", "minecraft");
        props.put("sound", "block.note_block.pling");
        props.put("volume", "1.0");
        props.put("customFile", "");
        return props;
    }
}
