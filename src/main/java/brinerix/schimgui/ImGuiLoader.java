package brinerix.schimgui;

import com.mojang.blaze3d.systems.RenderSystem;

import imgui.ImFontConfig;
import imgui.ImGui;
import imgui.ImGuiIO;
import imgui.gl3.ImGuiImplGl3;
import imgui.glfw.ImGuiImplGlfw;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL33;

import brinerix.schimgui.font.FontManager;
import brinerix.schimgui.theme.ImGuiTheme;

/**
 * Core lifecycle manager for SchImGui.
 * Handles ImGui context creation, font loading, theme initialization,
 * and renderer setup (OpenGL or Vulkan).
 */
public class ImGuiLoader {
    /**
     * The GLFW backend always exists. The GL3 renderer is created only on the OpenGL path.
     */
    private static final ImGuiImplGlfw IMPL_GLFW = new ImGuiImplGlfw();
    private static ImGuiImplGl3 IMPL_GL3;

    /**
     * Guards dispose so a second call does nothing.
     */
    private static boolean disposed = false;
    private static boolean isOpenGL = false;

    private static final String FONT_PATH = "/assets/bax/fonts/UbuntuNerdFontPropo-Regular.ttf";
    private static final float FONT_SIZE = 26.0f;
    /** When true, loads ImGui's built-in stock font and only merges icon glyphs from the bundled font. */
    public static boolean STOCK_FONT = false;
    private static final float ICON_FONT_SIZE = 26.0f;

    /**
     * Inclusive start/end pairs ending in 0, the terminator ImGui expects.
     */
    private static final short[] ICON_GLYPH_RANGES = {
            (short) 0xE000, (short) 0xF8FF,
            (short) 0,
    };

    private static final short[] GLYPH_RANGES = {
            (short) 0x0020, (short) 0xFFFD,
            (short) 0,
    };

    // Fallback symbol font for characters missing in the primary font
    private static final short[] SYMBOL_GLYPH_RANGES = {
            (short) 0x0020, (short) 0xFFFD,
            (short) 0,
    };
    private static final String SYMBOL_FONT_PATH = "C:/Windows/Fonts/seguisym.ttf";

    public static ImGuiImplGlfw getImplGlfw() {
        return IMPL_GLFW;
    }

    public static ImGuiImplGl3 getImplGl3() {
        return IMPL_GL3;
    }

    public static boolean isOpenGL() {
        return isOpenGL;
    }

    /**
     * Initializes ImGui context, fonts, GLFW backend, renderer, and theme.
     * Call once during client initialization.
     */
    public static void initialize(ImGuiTheme theme) {
        // Decided once at startup. It selects both the renderer created here and the one shut down
        // in dispose.
        isOpenGL = RenderSystem.getDevice().getDeviceInfo().backendName().equals("OpenGL");

        ImGui.createContext();
        ImGuiIO io = ImGui.getIO();
        // A null ini filename stops ImGui from saving or loading a layout file.
        io.setIniFilename(null);

        // Fonts are added to the atlas before the backends are initialised.
        loadFont(io);

        long windowHandle = Minecraft.getInstance().getWindow().handle();
        IMPL_GLFW.init(windowHandle, false);

        if (isOpenGL) {
            // Reset GL state before initializing the ImGui OpenGL backend
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
            GL33.glBindSampler(0, 0);
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
            GL30.glBindVertexArray(0);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
            GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
            GL20.glUseProgram(0);
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
            GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);
            GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
            GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);

            IMPL_GL3 = new ImGuiImplGl3();
            // The GLSL version string handed to the OpenGL backend's shaders.
            IMPL_GL3.init("#version 150");
        } else {
            ImGuiVulkanRenderer.init();
        }

        theme.apply();
        updateScale();
    }

    private static void loadFont(ImGuiIO io) {
        if (STOCK_FONT) {
            // Create the default ImGui font manually so icons can be merged into it
            imgui.ImFontConfig baseCfg = new imgui.ImFontConfig();
            baseCfg.setSizePixels(FONT_SIZE);
            // The default font must come first, because the merge below adds glyphs into the
            // previous font.
            io.getFonts().addFontDefault(baseCfg);
            // Font configs are native objects and are destroyed right after use.
            baseCfg.destroy();
            // Extract the TTF to a temp file so ImGui can load it from disk
            String iconFont = extractFont();
            if (iconFont != null) {
                imgui.ImFontConfig iconCfg = new imgui.ImFontConfig();
                // Merge mode places these icon glyphs into the default font instead of creating a
                // separate font.
                iconCfg.setMergeMode(true);
                iconCfg.setOversampleH(2);
                iconCfg.setOversampleV(2);
                iconCfg.setPixelSnapH(false);
                io.getFonts().addFontFromFileTTF(iconFont, ICON_FONT_SIZE, iconCfg, ICON_GLYPH_RANGES);
                iconCfg.destroy();
            }
            return;
        }

        // Custom TTF font as the default, with symbol fallback merged in
        String fontPath = extractFont();
        if (fontPath != null) {
            imgui.ImFontConfig cfg = new imgui.ImFontConfig();
            cfg.setOversampleH(2);
            cfg.setOversampleV(2);
            cfg.setPixelSnapH(false);
            io.getFonts().addFontFromFileTTF(fontPath, FONT_SIZE, cfg, GLYPH_RANGES);
            cfg.destroy();

            // Merge Windows Segoe UI Symbol as fallback for symbols missing in the custom font
            if (java.nio.file.Files.exists(java.nio.file.Path.of(SYMBOL_FONT_PATH))) {
                imgui.ImFontConfig mergeCfg = new imgui.ImFontConfig();
                mergeCfg.setMergeMode(true);
                mergeCfg.setOversampleH(2);
                mergeCfg.setOversampleV(2);
                mergeCfg.setPixelSnapH(false);
                io.getFonts().addFontFromFileTTF(SYMBOL_FONT_PATH, FONT_SIZE, mergeCfg, SYMBOL_GLYPH_RANGES);
                mergeCfg.destroy();
            }
        } else {
            // If extraction fails, ImGui's built-in font is used at the same size.
            imgui.ImFontConfig cfg = new imgui.ImFontConfig();
            cfg.setSizePixels(FONT_SIZE);
            io.getFonts().addFontDefault(cfg);
            cfg.destroy();
        }

        // Load extra font packs
        FontManager.loadAll(io, null);
    }

    /**
     * Extracts the embedded TTF font to a temp file so ImGui can load it from disk.
     */
    private static String extractFont() {
        // Returns null when the resource is missing or copying fails. Callers fall back to other
        // fonts.
        try (InputStream is = ImGuiLoader.class.getResourceAsStream(FONT_PATH)) {
            if (is == null) {
                System.err.println("[SchImGui] Font not found: " + FONT_PATH);
                return null;
            }
            java.nio.file.Path tempFile = java.nio.file.Files.createTempFile("schimgui-font-", ".ttf");
            // The temp file is removed when the JVM exits. Each call creates a new one.
            tempFile.toFile().deleteOnExit();
            java.nio.file.Files.copy(is, tempFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return tempFile.toAbsolutePath().toString();
        } catch (Exception e) {
            System.err.println("[SchImGui] Failed to extract font: " + e.getMessage());
            return null;
        }
    }

    /**
     * Updates the global ImGui font scale based on the current window height.
     * Reference: 1080p = 1.0 scale.
     */
    public static void updateScale() {
        int height = Minecraft.getInstance().getWindow().getHeight();

        // Calculate dynamic scale factor (scale relative to 1080p)
        float scale = height / 1080.0f;

        // Clamp to prevent the UI from breaking on extreme resolutions
        scale = Math.max(0.5f, Math.min(scale, 3.0f));

        // Apply the scale
        ImGui.getIO().setFontGlobalScale(scale);
    }

    /**
     * Cleans up GLFW backend, renderer, and destroys ImGui context.
     */
    public static void dispose() {
        // Idempotent: teardown runs at most once.
        if (disposed) return;

        if (isOpenGL && IMPL_GL3 != null) {
            IMPL_GL3.shutdown();
        } else {
            ImGuiVulkanRenderer.dispose();
        }
        // Backends are shut down before the context is destroyed.
        IMPL_GLFW.shutdown();
        ImGui.destroyContext();

        disposed = true;
    }

}
