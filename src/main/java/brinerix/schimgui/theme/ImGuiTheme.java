package brinerix.schimgui.theme;

/**
 * Applies colours and style to the current ImGui context; run once after the context is created.
 */
@FunctionalInterface
public interface ImGuiTheme {
    /**
     * Acts on whichever ImGui context is current at the time of the call.
     */
    void apply();
}
