package brinerix.bax.utils.render;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The OpenGL twin of BaxMenuShaderVK: the same animated full-screen background, drawn with raw GL
 * calls and the game's GL state saved beforehand and restored afterwards, as BaxOpenGLRenderer
 * does.
 */
public class BaxMenuShaderGL {

    private static final Logger LOGGER = LoggerFactory.getLogger("Bax");

    private static int program, vao;
    private static int timeLoc, resolutionLoc;
    private static boolean ready = false;

    /**
     * Time 0 is when this class loads, not when the menu first shows.
     */
    private static final long startTime = System.nanoTime();

    /**
     * One oversized triangle from gl_VertexID alone, as in BaxMenuShaderVK; the VAO bound for the
     * draw is empty.
     */
    private static final String VERT_SHADER = """
        #version 330 core
        void main() {
            vec2 pos = vec2(gl_VertexID & 1, gl_VertexID >> 1) * 4.0 - 1.0;
            gl_Position = vec4(pos, 0.0, 1.0);
        }
        """;

    /** BaxMenuShaderVK's fragment shader with uniforms in place of its push constants. */
    private static final String FRAG_SHADER = """
        #version 330 core
        uniform float u_time;
        uniform vec2 u_resolution;
        out vec4 outColor;
        """ + BaxMenuShaderVK.FRAG_SHADER.substring(BaxMenuShaderVK.FRAG_SHADER.indexOf("float h(")).replace("pc.", "");

    /**
     * Draws one frame of the background over the whole width × height framebuffer. Initialises
     * on first use; while initialisation fails nothing is drawn and it is retried next call.
     */
    public static void render(int width, int height) {
        if (!ready) { init(); if (!ready) return; }

        // The game's GL state is saved first so its own renderer finds it unchanged afterwards.
        boolean wasDepthTest = GL30.glIsEnabled(GL30.GL_DEPTH_TEST);
        boolean wasBlend = GL30.glIsEnabled(GL30.GL_BLEND);
        boolean wasCullFace = GL30.glIsEnabled(GL30.GL_CULL_FACE);
        int prevProgram = GL30.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int prevVao = GL30.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int[] prevViewport = new int[4];
        // Saved because the viewport is set to width × height below, which may differ from the
        // game's.
        GL30.glGetIntegerv(GL11.GL_VIEWPORT, prevViewport);

        // Blending off, as in the Vulkan pipeline, so every pixel is overwritten.
        GL30.glDisable(GL30.GL_DEPTH_TEST);
        GL30.glDisable(GL30.GL_BLEND);
        GL30.glDisable(GL30.GL_CULL_FACE);
        GL30.glViewport(0, 0, width, height);
        GL30.glUseProgram(program);
        // Seconds since class load, as in BaxMenuShaderVK.
        GL30.glUniform1f(timeLoc, (float) ((System.nanoTime() - startTime) / 1_000_000_000.0));
        GL30.glUniform2f(resolutionLoc, width, height);
        GL30.glBindVertexArray(vao);
        // Vertex ids 0, 1, 2 land at (-1,-1), (3,-1) and (-1,3), a triangle covering the whole
        // clip square.
        GL30.glDrawArrays(GL30.GL_TRIANGLES, 0, 3);

        GL30.glBindVertexArray(prevVao);
        GL30.glUseProgram(prevProgram);
        GL30.glViewport(prevViewport[0], prevViewport[1], prevViewport[2], prevViewport[3]);
        // Each capability is re-enabled only if it was on. All three were disabled above, so the
        // others are already right.
        if (wasBlend) GL30.glEnable(GL30.GL_BLEND);
        if (wasCullFace) GL30.glEnable(GL30.GL_CULL_FACE);
        if (wasDepthTest) GL30.glEnable(GL30.GL_DEPTH_TEST);
    }

    private static void init() {
        try {
            int vert = compileShader(GL30.GL_VERTEX_SHADER, VERT_SHADER);
            int frag = compileShader(GL30.GL_FRAGMENT_SHADER, FRAG_SHADER);

            program = GL30.glCreateProgram();
            GL30.glAttachShader(program, vert);
            GL30.glAttachShader(program, frag);
            GL30.glLinkProgram(program);
            // On link failure ready stays false, and the whole init is retried on the next render.
            if (GL30.glGetProgrami(program, GL30.GL_LINK_STATUS) == GL11.GL_FALSE) {
                LOGGER.error("gl menu shader link fail: {}", GL30.glGetProgramInfoLog(program));
                return;
            }
            // Deleted only after a good link; the linked program keeps working once its shaders
            // are deleted.
            GL30.glDeleteShader(vert);
            GL30.glDeleteShader(frag);

            // The location is -1 if the shader optimised a uniform away, and glUniform calls with
            // -1 are ignored.
            timeLoc = GL30.glGetUniformLocation(program, "u_time");
            resolutionLoc = GL30.glGetUniformLocation(program, "u_resolution");
            // Core profile draws need a bound VAO, even with no vertex attributes.
            vao = GL30.glGenVertexArrays();
            ready = true;
        } catch (Exception e) {
            LOGGER.error("gl menu shader init fail", e);
        }
    }

    private static int compileShader(int type, String source) {
        int shader = GL30.glCreateShader(type);
        GL30.glShaderSource(shader, source);
        GL30.glCompileShader(shader);
        // A failed compile is only logged; the link step then reports the failure.
        if (GL30.glGetShaderi(shader, GL30.GL_COMPILE_STATUS) == GL11.GL_FALSE)
            LOGGER.error("gl menu shader compile fail: {}", GL30.glGetShaderInfoLog(shader));
        return shader;
    }
}
