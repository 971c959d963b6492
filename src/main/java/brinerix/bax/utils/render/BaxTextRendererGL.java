/*
 * Draws the glyph quads collected in BaxTextBuffer with a signed-distance-field shader. The
 * shader, vertex array and two buffers are built lazily the first time flush finds geometry, and
 * the ready flag guards that setup. Each flush saves the GL state it touches and binds the font
 * atlas on texture unit 3. It then draws up to three batches: depth-tested world text, world text
 * with depth testing off, and screen text under a pixel orthographic matrix. Afterwards it
 * restores the saved state and clears the buffer. The dispose method releases the GL objects and
 * resets ready, so a later flush builds them again.
 */
package brinerix.bax.utils.render;

import java.nio.ByteBuffer;
import java.util.Arrays;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GL-side text renderer. Manages the SDF text shader, VAO/VBO/EBO, and
 * flushes buffered glyph geometry from BaxTextBuffer to OpenGL.
 */
public class BaxTextRendererGL {

    private static final Logger LOGGER = LoggerFactory.getLogger("Bax");

    /**
     * Handles created by init. They are meaningful only while ready is true.
     */
    private static int program;
    private static int vao, vbo, ibo;
    private static int viewProjLoc, fontAtlasLoc, sdfRangeLoc;
    private static boolean ready = false;

    /**
     * Reused scratch arrays. vpFloats is refilled from BaxOpenGLRenderer on each flush, and
     * orthoFloats is refilled by computeOrtho.
     */
    private static final float[] vpFloats = new float[16];
    private static final float[] orthoFloats = new float[16];

    /**
     * Attribute locations 0 to 2 match the pointers set in init. The .bgra swizzle turns four
     * color bytes stored in B,G,R,A order into RGBA.
     */
    private static final String VERT_SHADER = """
        #version 330 core
        layout(location=0) in vec3 inPos;
        layout(location=1) in vec4 inColor;
        layout(location=2) in vec2 inUV;
        uniform mat4 viewProj;
        out vec4 fragColor;
        out vec2 texCoord;
        void main() {
            gl_Position = viewProj * vec4(inPos, 1.0);
            fragColor = inColor.bgra;
            texCoord = inUV;
        }
        """;

    /**
     * The atlas red channel holds a distance with 0.5 at the glyph edge. With sdfRange 0.01, alpha
     * ramps from 0 at a distance of 0.49 to 1 at 0.51.
     */
    private static final String FRAG_SHADER = """
        #version 330 core
        in vec4 fragColor;
        in vec2 texCoord;
        uniform sampler2D fontAtlas;
        uniform float sdfRange;
        out vec4 outColor;
        void main() {
            float dist = texture(fontAtlas, texCoord).r;
            float alpha = smoothstep(0.5 - sdfRange, 0.5 + sdfRange, dist);
            outColor = vec4(fragColor.rgb, fragColor.a * alpha);
        }
        """;

    private static void init() {
        try {
            // compileShader only logs a compile error and still returns the handle, so a bad
            // shader surfaces as a link failure below.
            int vert = compileShader(GL30.GL_VERTEX_SHADER, VERT_SHADER);
            int frag = compileShader(GL30.GL_FRAGMENT_SHADER, FRAG_SHADER);

            program = GL30.glCreateProgram();
            GL30.glAttachShader(program, vert);
            GL30.glAttachShader(program, frag);
            GL30.glLinkProgram(program);
            // On link failure ready stays false, so flush calls init again on every frame that has
            // text; the failed program and its shaders are deleted first.
            if (GL30.glGetProgrami(program, GL30.GL_LINK_STATUS) == GL30.GL_FALSE) {
                LOGGER.error("text shader link fail: {}", GL30.glGetProgramInfoLog(program));
                GL30.glDeleteProgram(program);
                GL30.glDeleteShader(vert);
                GL30.glDeleteShader(frag);
                return;
            }
            // After a successful link the program keeps its compiled code, so the shader objects
            // are no longer needed.
            GL30.glDeleteShader(vert);
            GL30.glDeleteShader(frag);

            viewProjLoc = GL30.glGetUniformLocation(program, "viewProj");
            fontAtlasLoc = GL30.glGetUniformLocation(program, "fontAtlas");
            sdfRangeLoc = GL30.glGetUniformLocation(program, "sdfRange");

            vao = GL30.glGenVertexArrays();
            vbo = GL30.glGenBuffers();
            ibo = GL30.glGenBuffers();

            GL30.glBindVertexArray(vao);
            GL30.glBindBuffer(GL30.GL_ARRAY_BUFFER, vbo);
            // Vertex layout: position is three floats at byte 0, color is four normalized unsigned
            // bytes at 12, and UV is two floats at 16, all with the same stride.
            GL30.glVertexAttribPointer(0, 3, GL30.GL_FLOAT, false, BaxTextBuffer.VERTEX_BYTES, 0L);
            GL30.glEnableVertexAttribArray(0);
            GL30.glVertexAttribPointer(1, 4, GL30.GL_UNSIGNED_BYTE, true, BaxTextBuffer.VERTEX_BYTES, 12L);
            GL30.glEnableVertexAttribArray(1);
            GL30.glVertexAttribPointer(2, 2, GL30.GL_FLOAT, false, BaxTextBuffer.VERTEX_BYTES, 16L);
            GL30.glEnableVertexAttribArray(2);
            // Binding the element buffer while the VAO is bound records it in the VAO, so draws
            // only need to bind the VAO.
            GL30.glBindBuffer(GL30.GL_ELEMENT_ARRAY_BUFFER, ibo);
            GL30.glBindVertexArray(0);

            ready = true;
        } catch (Exception e) {
            // Any exception leaves ready false, so the next flush with geometry tries again.
            LOGGER.error("text renderer init fail", e);
        }
    }

    /**
     * Flush buffered text geometry to the GPU.
     */
    public static void flush() {
        BaxFontAtlas atlas = BaxFontAtlas.INSTANCE;
        // The atlas is loaded lazily here, with one attempt per flush. Text stays unrendered until
        // both loading and the texture upload succeed.
        if (!atlas.isLoaded()) atlas.init();
        if (!atlas.isLoaded()) return;

        if (atlas.getGlTextureId() <= 0) atlas.init();
        if (atlas.getGlTextureId() <= 0) return;

        BaxTextBuffer buf = BaxTextBuffer.INSTANCE;
        // Returning before init or any state save means frames with no text touch no GL state at
        // all.
        if (!buf.hasAnyGeometry()) return;

        // If init fails, clearing the buffer stops glyphs from piling up across frames that cannot
        // draw.
        if (!ready) { init(); if (!ready) { buf.clear(); return; } }

        boolean wasDepthTest = GL30.glIsEnabled(GL30.GL_DEPTH_TEST);
        boolean wasBlend = GL30.glIsEnabled(GL30.GL_BLEND);
        boolean wasCullFace = GL30.glIsEnabled(GL30.GL_CULL_FACE);

        int prevProgram = GL30.glGetInteger(GL30.GL_CURRENT_PROGRAM);
        int prevVao = GL30.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int prevActiveTexture = GL30.glGetInteger(GL30.GL_ACTIVE_TEXTURE);
        int prevTexture = GL30.glGetInteger(GL30.GL_TEXTURE_BINDING_2D);
        int prevDepthFunc = GL30.glGetInteger(GL30.GL_DEPTH_FUNC);
        int prevBlendSrc = GL30.glGetInteger(GL30.GL_BLEND_SRC_RGB);
        int prevBlendDst = GL30.glGetInteger(GL30.GL_BLEND_DST_RGB);
        int prevBlendSrcA = GL30.glGetInteger(GL30.GL_BLEND_SRC_ALPHA);
        int prevBlendDstA = GL30.glGetInteger(GL30.GL_BLEND_DST_ALPHA);

        // Bind font atlas texture to unit 3. Query the unit's old binding so
        // restore reads the correct value regardless of which unit is active.
        GL30.glActiveTexture(GL30.GL_TEXTURE3);
        // Queried after switching units, so it records unit 3's own binding rather than the
        // caller's active unit.
        int prevTex3 = GL30.glGetInteger(GL30.GL_TEXTURE_BINDING_2D);

        GL30.glEnable(GL30.GL_BLEND);
        GL30.glBlendFunc(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);
        GL30.glDisable(GL30.GL_CULL_FACE);

        GL30.glUseProgram(program);
        int texId = atlas.getGlTextureId();
        GL30.glBindTexture(GL30.GL_TEXTURE_2D, texId);
        GL30.glUniform1i(fontAtlasLoc, 3);
        // SDF smoothing band in UV units: the atlas distance range over its width.
        float sdfSmoothing = atlas.getSdfRange() / atlas.getAtlasWidth();
        // For example, a range of 4 on a 512-pixel-wide atlas gives about 0.0078.
        GL30.glUniform1f(sdfRangeLoc, sdfSmoothing);

        GL30.glBindVertexArray(vao);

        // --- Depth pass (world text, normal depth test) ---
        System.arraycopy(BaxOpenGLRenderer.getVpFloats(), 0, vpFloats, 0, 16);
        // The depth pass reuses the caller's own depth function rather than forcing one, so text
        // is occluded the same way as the surrounding scene.
        if (buf.hasDepthGeometry()) {
            GL30.glUniformMatrix4fv(viewProjLoc, false, vpFloats);
            GL30.glEnable(GL30.GL_DEPTH_TEST);
            GL30.glDepthFunc(prevDepthFunc);
            uploadAndDraw(buf.getDepthVertexData(), buf.getDepthIndexData(), buf.getDepthIndexCount());
        }

        // --- XRay pass (world text, no depth test) ---
        if (buf.hasXrayGeometry()) {
            GL30.glUniformMatrix4fv(viewProjLoc, false, vpFloats);
            // With depth testing off, xray text draws over everything already in the frame.
            GL30.glDisable(GL30.GL_DEPTH_TEST);
            uploadAndDraw(buf.getXrayVertexData(), buf.getXrayIndexData(), buf.getXrayIndexCount());
        }

        // --- Screen pass (2D ortho text, no depth test) ---
        if (buf.hasScreenGeometry()) {
            // Rebuilt on every flush so a window resize takes effect immediately.
            computeOrtho();
            GL30.glUniformMatrix4fv(viewProjLoc, false, orthoFloats);
            GL30.glDisable(GL30.GL_DEPTH_TEST);
            uploadAndDraw(buf.getScreenVertexData(), buf.getScreenIndexData(), buf.getScreenIndexCount());
        }

        // Restore the previous GL state.
        GL30.glBindVertexArray(prevVao);
        // Unit 3 is restored first, then the caller's active unit and its binding, so both units
        // end as they started.
        GL30.glActiveTexture(GL30.GL_TEXTURE3);
        GL30.glBindTexture(GL30.GL_TEXTURE_2D, prevTex3);
        GL30.glActiveTexture(prevActiveTexture);
        GL30.glBindTexture(GL30.GL_TEXTURE_2D, prevTexture);
        GL30.glUseProgram(prevProgram);
        GL30.glDepthFunc(prevDepthFunc);
        // The separate form restores RGB and alpha factors independently, since glBlendFunc above
        // overwrote both.
        GL30.glBlendFuncSeparate(prevBlendSrc, prevBlendDst, prevBlendSrcA, prevBlendDstA);

        // Blend was forced on, and depth testing may have been toggled by the passes, so each
        // capability is set back to its recorded state.
        if (!wasBlend) GL30.glDisable(GL30.GL_BLEND);
        if (wasCullFace) GL30.glEnable(GL30.GL_CULL_FACE);
        if (wasDepthTest) GL30.glEnable(GL30.GL_DEPTH_TEST);
        else GL30.glDisable(GL30.GL_DEPTH_TEST);

        // Geometry is cleared after each flush, so the buffer only ever holds one frame's text.
        buf.clear();
    }

    private static void uploadAndDraw(ByteBuffer vertexData, ByteBuffer indexData, int indexCount) {
        // Buffer storage is re-specified on every call, with the stream hint for data used once.
        // The VAO is still bound from flush, so the element binding lands in it.
        GL30.glBindBuffer(GL30.GL_ARRAY_BUFFER, vbo);
        GL30.glBufferData(GL30.GL_ARRAY_BUFFER, vertexData, GL30.GL_STREAM_DRAW);
        GL30.glBindBuffer(GL30.GL_ELEMENT_ARRAY_BUFFER, ibo);
        GL30.glBufferData(GL30.GL_ELEMENT_ARRAY_BUFFER, indexData, GL30.GL_STREAM_DRAW);
        // Indices are read as 32-bit unsigned ints, and indexCount comes from the matching batch.
        GL30.glDrawElements(GL30.GL_TRIANGLES, indexCount, GL30.GL_UNSIGNED_INT, 0L);
    }

    /**
     * Fills a column-major matrix mapping pixel coordinates with the origin at the top left to
     * clip space. For a width of 1920, x=960 maps to 960*2/1920-1 = 0. A y of 0 maps to +1, the
     * top of the screen.
     */
    private static void computeOrtho() {
        Minecraft mc = Minecraft.getInstance();
        int w = mc.getWindow().getWidth();
        int h = mc.getWindow().getHeight();
        Arrays.fill(orthoFloats, 0f);
        orthoFloats[0] = 2f / w;
        orthoFloats[5] = -2f / h;
        // With z always 0 in screen glyphs, this entry leaves depth at 0.
        orthoFloats[10] = -1f;
        orthoFloats[12] = -1f;
        orthoFloats[13] = 1f;
        orthoFloats[14] = 0f;
        orthoFloats[15] = 1f;
    }

    public static void dispose() {
        // Calling this before init, or twice, does nothing. After it, the next flush with geometry
        // runs init again.
        if (!ready) return;
        GL30.glDeleteProgram(program);
        GL30.glDeleteVertexArrays(vao);
        GL30.glDeleteBuffers(vbo);
        GL30.glDeleteBuffers(ibo);
        ready = false;
    }

    private static int compileShader(int type, String source) {
        int shader = GL30.glCreateShader(type);
        GL30.glShaderSource(shader, source);
        GL30.glCompileShader(shader);
        // On failure the log carries the driver's message. The handle is returned either way and
        // is deleted by init after linking.
        if (GL30.glGetShaderi(shader, GL30.GL_COMPILE_STATUS) == GL30.GL_FALSE)
            LOGGER.error("text shader compile fail: {}", GL30.glGetShaderInfoLog(shader));
        return shader;
    }
}
