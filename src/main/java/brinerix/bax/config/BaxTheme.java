package brinerix.bax.config;

import imgui.ImGui;
import imgui.ImGuiStyle;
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

    public static int ACCENT = 0xFF5B8DEF;
    public static int ACCENT_HOVER = 0xFF6E9CF3;
    public static int ACCENT_ACTIVE = 0xFF4877D6;
    public static int ACCENT_MUTED = 0x2E5B8DEF;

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

    private static boolean applied = false;

    public static void apply() {
        // Runs only on the first call; later changes to the accent must go through refresh() to
        // take effect.
        if (applied) return;
        applied = true;
        refresh();
    }

    public static void refresh() {
        int cfg = BaxClient.config != null
                ? BaxClient.config.general.accentColor
                : 0xFF5B8DEF;
        // The alpha in the configured colour is ignored and the accent is always fully opaque; for
        // example 0x805B8DEF becomes 0xFF5B8DEF.
        ACCENT = 0xFF000000 | (cfg & 0x00FFFFFF);
        ACCENT_HOVER = lighten(ACCENT, 0.12f);
        ACCENT_ACTIVE = darken(ACCENT, 0.15f);
        // The muted accent keeps the accent's RGB and uses alpha 0x2E, which is 46/255, about 18%.
        ACCENT_MUTED = (ACCENT & 0x00FFFFFF) | 0x2E000000;

        COL_ACCENT = ACCENT;
        COL_SUCCESS = SUCCESS;
        COL_DANGER = DANGER;
        COL_TEXT = TEXT;
        COL_TEXT_DIM = TEXT_DIM;

        // When ENABLED is false, the colour fields above are still updated but the ImGui style is
        // left untouched.
        if (!ENABLED)
            return;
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

        // Indices are raw ImGuiCol slots of the bundled ImGui version
        setCol(s, 0, TEXT);
        // Slots 38 and 39 are never set, so they keep whatever colour the style had before.
        setCol(s, 1, TEXT_OFF);
        setCol(s, 2, BG0);
        setCol(s, 3, BG1);
        setCol(s, 4, BG1);
        setCol(s, 5, BORDER);
        setCol(s, 6, 0x00000000);

        setCol(s, 7, BG2);
        setCol(s, 8, BG3);
        setCol(s, 9, BG4);

        setCol(s, 10, BG1);
        setCol(s, 11, BG1);
        setCol(s, 12, BG0);

        setCol(s, 13, BG1);
        setCol(s, 14, BG0);
        setCol(s, 15, BG3);
        setCol(s, 16, BG4);
        setCol(s, 17, ACCENT);

        setCol(s, 18, ACCENT);
        setCol(s, 19, ACCENT);
        setCol(s, 20, ACCENT_ACTIVE);

        setCol(s, 21, BG2);
        setCol(s, 22, BG3);
        setCol(s, 23, BG4);

        setCol(s, 24, ACCENT_MUTED);
        setCol(s, 25, BG3);
        setCol(s, 26, BG4);

        setCol(s, 27, BORDER);
        setCol(s, 28, ACCENT);
        setCol(s, 29, ACCENT);
        setCol(s, 30, BORDER);
        setCol(s, 31, ACCENT);
        setCol(s, 32, ACCENT);

        setCol(s, 33, BG1);
        setCol(s, 34, BG3);
        setCol(s, 35, BG2);
        setCol(s, 36, BG1);
        setCol(s, 37, BG2);

        setCol(s, 40, ACCENT);
        setCol(s, 41, ACCENT_HOVER);
        setCol(s, 42, ACCENT);
        setCol(s, 43, ACCENT_HOVER);

        setCol(s, 44, BG2);
        setCol(s, 45, BORDER);
        setCol(s, 46, BORDER);
        setCol(s, 47, 0x00000000);
        // withAlpha(BG1, 64) gives 0x401B1D21, about 25% opacity.
        setCol(s, 48, withAlpha(BG1, 64));

        setCol(s, 49, ACCENT_MUTED);
        setCol(s, 50, ACCENT);
        setCol(s, 51, ACCENT);
        setCol(s, 52, TEXT);
        setCol(s, 53, 0xB3000000);
        setCol(s, 54, 0xB3000000);
    }

    private static void setCol(ImGuiStyle s, int idx, int argb) {
        // Unpacks ARGB into 0..1 floats for ImGui; 0xB3 alpha, for instance, becomes 179/255,
        // about 0.70.
        float a = ((argb >>> 24) & 0xFF) / 255f;
        float r = ((argb >>> 16) & 0xFF) / 255f;
        float g = ((argb >>> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        s.setColor(idx, r, g, b, a);
    }

    private static int withAlpha(int argb, int a) {
        // Expects a in 0..255; larger values would run into the shift and overflow the alpha byte.
        return (argb & 0x00FFFFFF) | (a << 24);
    }

    private static int lighten(int argb, float t) {
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // Moves each channel a fraction t of the way toward 255; at t = 0.12, 0x5B (91) becomes 91
        // + 164*0.12 = 110.68, which truncates to 110.
        r = (int) (r + (255 - r) * t);
        g = (int) (g + (255 - g) * t);
        b = (int) (b + (255 - b) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int darken(int argb, float t) {
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        // Scales each channel by (1 - t); at t = 0.15, 0x5B (91) becomes 77.35, which truncates to
        // 77, while alpha stays unchanged.
        r = (int) (r * (1 - t));
        g = (int) (g * (1 - t));
        b = (int) (b * (1 - t));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
