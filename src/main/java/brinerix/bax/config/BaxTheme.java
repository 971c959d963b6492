/*
 * Holds the mod's palette as packed ARGB ints and pushes it into the global ImGui style. refresh()
 * derives the accent family from the configured accent (or a built-in default when no config is
 * loaded), copies values into the COL_ fields and, unless ENABLED is false, overwrites spacing,
 * borders, rounding and per-element colours. apply() runs refresh() only on its first call, so
 * later accent changes take effect only through a direct refresh().
 */
package brinerix.bax.config;

import imgui.ImGui;
import imgui.ImGuiStyle;
import imgui.flag.ImGuiCol;
import imgui.flag.ImGuiDir;

import brinerix.bax.BaxClient;

public class BaxTheme {

    public static final int BG0 = 0xFF16171A;
    public static final int BG1 = 0xFF1B1D21;
    public static final int BG2 = 0xFF212429;
    public static final int BG3 = 0xFF2A2E34;
    public static final int BG4 = 0xFF323740;
    public static final int BORDER = 0xFF34383F;
    public static final int TEXT = 0xFFE7E9EC;
    public static final int TEXT_DIM = 0xFF9DA3AC;
    public static final int TEXT_OFF = 0xFF5E636B;
    public static final int SUCCESS = 0xFF5CB985;
    public static final int DANGER = 0xFFE06C75;
    public static final int DANGER_HOVER = 0xFFE8808A;
    public static final int DANGER_ACTIVE = 0xFFC85A63;

    /**
     * Not final: refresh() replaces these four with values derived from the configured accent.
     */
    public static int ACCENT = 0xFF5B8DEF;
    public static int ACCENT_HOVER = 0xFF6E9CF3;
    public static int ACCENT_ACTIVE = 0xFF4877D6;
    public static int ACCENT_MUTED = 0x2E5B8DEF;

    /**
     * RGB floats in 0..1; SELECTION, CURRENT and PURPLE equal BG2, BG3 and the default accent
     * divided by 255, for example 0x5B/255 ≈ 0.357.
     */
    public static final float[] SELECTION = { 0.129f, 0.141f, 0.161f };
    public static final float[] CURRENT = { 0.165f, 0.180f, 0.204f };
    public static final float[] PURPLE = { 0.357f, 0.553f, 0.937f };
    public static final float[] ORANGE = { 0.850f, 0.640f, 0.290f };

    public static int COL_ACCENT;
    public static int COL_SUCCESS;
    public static int COL_DANGER;
    public static int COL_TEXT;
    public static int COL_TEXT_DIM;

    public static boolean ENABLED = true;

    /**
     * Guard for apply(); nothing in this class resets it.
     */
    private static boolean applied = false;

    public static void apply() {
        if (applied) return;
        applied = true;
        refresh();
    }

    public static void refresh() {
        // Falls back to the default accent while BaxClient.config is still null, as when refresh
        // runs before the config is assigned.
        int cfg = BaxClient.config != null
                ? BaxClient.config.general.accentColor
                : 0xFF5B8DEF;
        // Alpha is forced opaque, so a configured 0x805B8DEF becomes 0xFF5B8DEF; the muted variant
        // keeps that RGB with alpha 0x2E, about 18%.
        ACCENT = 0xFF000000 | (cfg & 0x00FFFFFF);
        // With the default accent, hover becomes 0xFF6E9AF0 and active 0xFF4D77CB, replacing the
        // initial field values.
        ACCENT_HOVER = lighten(ACCENT, 0.12f);
        ACCENT_ACTIVE = darken(ACCENT, 0.15f);
        ACCENT_MUTED = (ACCENT & 0x00FFFFFF) | 0x2E000000;

        COL_ACCENT = ACCENT;
        COL_SUCCESS = SUCCESS;
        COL_DANGER = DANGER;
        COL_TEXT = TEXT;
        COL_TEXT_DIM = TEXT_DIM;

        // With ENABLED false the derived colours above are still updated, but the ImGui style is
        // left as it was.
        if (!ENABLED)
            return;
        // The shared style object: changes apply to every window drawn afterwards in this ImGui
        // context.
        ImGuiStyle s = ImGui.getStyle();

        s.setAlpha(1.0f);
        s.setDisabledAlpha(0.5f);

        s.setWindowPadding(12f, 9f);
        s.setFramePadding(8f, 4f);
        s.setItemSpacing(8f, 5f);
        s.setItemInnerSpacing(6f, 4f);
        s.setCellPadding(6f, 4f);
        s.setIndentSpacing(18f);
        s.setScrollbarSize(11f);
        s.setGrabMinSize(10f);

        s.setWindowBorderSize(1f);
        s.setChildBorderSize(1f);
        s.setFrameBorderSize(1f);
        s.setPopupBorderSize(1f);
        s.setTabBorderSize(0f);

        s.setWindowRounding(6f);
        s.setChildRounding(6f);
        s.setPopupRounding(6f);
        s.setFrameRounding(4f);
        s.setGrabRounding(4f);
        s.setScrollbarRounding(4f);
        s.setTabRounding(4f);

        s.setWindowTitleAlign(0.0f, 0.5f);
        s.setButtonTextAlign(0.5f, 0.5f);
        s.setWindowMenuButtonPosition(ImGuiDir.Left);
        s.setColorButtonPosition(ImGuiDir.Right);

        setCol(s, ImGuiCol.Text, TEXT);
        setCol(s, ImGuiCol.TextDisabled, TEXT_OFF);
        setCol(s, ImGuiCol.WindowBg, BG0);
        setCol(s, ImGuiCol.ChildBg, BG1);
        setCol(s, ImGuiCol.PopupBg, BG1);
        setCol(s, ImGuiCol.Border, BORDER);
        setCol(s, ImGuiCol.BorderShadow, 0x00000000);

        setCol(s, ImGuiCol.FrameBg, BG2);
        setCol(s, ImGuiCol.FrameBgHovered, BG3);
        setCol(s, ImGuiCol.FrameBgActive, BG4);

        setCol(s, ImGuiCol.TitleBg, BG1);
        setCol(s, ImGuiCol.TitleBgActive, BG1);
        setCol(s, ImGuiCol.TitleBgCollapsed, BG0);

        setCol(s, ImGuiCol.MenuBarBg, BG1);
        setCol(s, ImGuiCol.ScrollbarBg, BG0);
        setCol(s, ImGuiCol.ScrollbarGrab, BG3);
        setCol(s, ImGuiCol.ScrollbarGrabHovered, BG4);
        setCol(s, ImGuiCol.ScrollbarGrabActive, ACCENT);

        setCol(s, ImGuiCol.CheckMark, ACCENT);
        setCol(s, ImGuiCol.SliderGrab, ACCENT);
        setCol(s, ImGuiCol.SliderGrabActive, ACCENT_ACTIVE);

        setCol(s, ImGuiCol.Button, BG2);
        setCol(s, ImGuiCol.ButtonHovered, BG3);
        setCol(s, ImGuiCol.ButtonActive, BG4);

        setCol(s, ImGuiCol.Header, ACCENT_MUTED);
        setCol(s, ImGuiCol.HeaderHovered, BG3);
        setCol(s, ImGuiCol.HeaderActive, BG4);

        setCol(s, ImGuiCol.Separator, BORDER);
        setCol(s, ImGuiCol.SeparatorHovered, ACCENT);
        setCol(s, ImGuiCol.SeparatorActive, ACCENT);
        setCol(s, ImGuiCol.ResizeGrip, BORDER);
        setCol(s, ImGuiCol.ResizeGripHovered, ACCENT);
        setCol(s, ImGuiCol.ResizeGripActive, ACCENT);

        setCol(s, ImGuiCol.Tab, BG1);
        setCol(s, ImGuiCol.TabHovered, BG3);
        setCol(s, ImGuiCol.TabActive, BG2);
        setCol(s, ImGuiCol.TabUnfocused, BG1);
        setCol(s, ImGuiCol.TabUnfocusedActive, BG2);

        // The docking colours are never set, so they keep whatever colour the style had before.
        setCol(s, ImGuiCol.PlotLines, ACCENT);
        setCol(s, ImGuiCol.PlotLinesHovered, ACCENT_HOVER);
        setCol(s, ImGuiCol.PlotHistogram, ACCENT);
        setCol(s, ImGuiCol.PlotHistogramHovered, ACCENT_HOVER);

        setCol(s, ImGuiCol.TableHeaderBg, BG2);
        setCol(s, ImGuiCol.TableBorderStrong, BORDER);
        setCol(s, ImGuiCol.TableBorderLight, BORDER);
        setCol(s, ImGuiCol.TableRowBg, 0x00000000);
        // Alternate table rows use BG1 at alpha 64, about 25%, so stripes stay faint.
        setCol(s, ImGuiCol.TableRowBgAlt, withAlpha(BG1, 64));

        setCol(s, ImGuiCol.TextSelectedBg, ACCENT_MUTED);
        setCol(s, ImGuiCol.DragDropTarget, ACCENT);
        setCol(s, ImGuiCol.NavHighlight, ACCENT);
        setCol(s, ImGuiCol.NavWindowingHighlight, TEXT);
        setCol(s, ImGuiCol.NavWindowingDimBg, 0xB3000000);
        setCol(s, ImGuiCol.ModalWindowDimBg, 0xB3000000);
    }

    /**
     * Unpacks ARGB into the 0..1 floats ImGui takes in r, g, b, a order; 0xB3000000 gives black at
     * alpha 179/255 ≈ 0.70.
     */
    private static void setCol(ImGuiStyle s, int idx, int argb) {
        float a = ((argb >>> 24) & 0xFF) / 255f;
        float r = ((argb >>> 16) & 0xFF) / 255f;
        float g = ((argb >>> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        s.setColor(idx, r, g, b, a);
    }

    /**
     * Replaces only the top byte; a is expected in 0–255, since larger values lose bits when
     * shifted by 24.
     */
    private static int withAlpha(int argb, int a) {
        return (argb & 0x00FFFFFF) | (a << 24);
    }

    /**
     * Moves each colour channel a fraction t toward 255 and truncates, keeping alpha; red 0x5B
     * with t 0.12 gives 91 + 164 × 0.12 = 110.68, stored as 110.
     */
    private static int lighten(int argb, float t) {
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        r = (int) (r + (255 - r) * t);
        g = (int) (g + (255 - g) * t);
        b = (int) (b + (255 - b) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Scales each colour channel by 1 − t and truncates, keeping alpha; blue 0xEF with t 0.15
     * gives 239 × 0.85 = 203.15, stored as 203.
     */
    private static int darken(int argb, float t) {
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        r = (int) (r * (1 - t));
        g = (int) (g * (1 - t));
        b = (int) (b * (1 - t));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
