package brinerix.schimgui.font;

import imgui.ImFont;
import imgui.ImGui;
import imgui.ImGuiIO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Extra fonts by name, and the one ImGui frames draw with. A name that was never loaded (such as
 * the atlas's first font, which ImGui uses by default) pushes nothing, so the default font stays.
 */
public class FontManager {
    /**
     * Every font is rasterised at this one pixel size; there is no per-font size.
     */
    private static final float FONT_SIZE = 26.0f;
    /**
     * Filled only by loadAll, which must run before the atlas is built.
     */
    private static final Map<String, ImFont> FONTS = new HashMap<>();
    private static String activeFont;

    /**
     * Adds every .ttf in fontDir to the atlas, each registered under its file name without the
     * extension. Must run before the atlas is built; a null folder adds nothing.
     */
    public static void loadAll(ImGuiIO io, Path fontDir) {
        if (fontDir == null || !Files.isDirectory(fontDir)) return;
        try (Stream<Path> files = Files.list(fontDir)) {
            // The suffix check is case-sensitive, so "X.TTF" is skipped. Sorting gives the atlas a
            // fixed order across runs.
            files.filter(p -> p.toString().endsWith(".ttf")).sorted().forEach(p -> {
                String name = p.getFileName().toString();
                // Drops the four characters of ".ttf"; for example, "mono.ttf" registers as
                // "mono".
                FONTS.put(name.substring(0, name.length() - 4), io.getFonts().addFontFromFileTTF(p.toString(), FONT_SIZE));
            });
        } catch (Exception e) {
            System.err.println("[SchImGui] Failed to load fonts from " + fontDir + ": " + e.getMessage());
        }
    }

    /** Only stores the name, so it is safe before ImGui exists. */
    public static void setActiveFont(String name) {
        activeFont = name;
    }

    /**
     * Pushes the active font for the current frame. Returns whether one was pushed, which the
     * caller must balance with ImGui.popFont().
     */
    public static boolean pushActiveFont() {
        ImFont font = activeFont == null ? null : FONTS.get(activeFont);
        if (font == null) return false;
        ImGui.pushFont(font);
        return true;
    }
}
