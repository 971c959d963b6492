/*
 * Draws the geometry collected in BaxGeometryBuffer.INSTANCE on the OpenGL path, using its own
 * shader program, vertex array and streamed buffers. captureCamera stores a rotation-only
 * view-projection matrix and the camera's right and up axes in static fields, and flush uploads
 * that matrix as viewProj, so capture must come before flush in a frame for the current camera to
 * be used. flush creates its GL objects on first need, saves the GL state it changes, draws a
 * depth-tested pass and then an xray pass without depth, and restores the saved state. dispose
 * frees the objects, and the next flush recreates them.
 */
package brinerix.bax.utils.render;

import java.nio.ByteBuffer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaxOpenGLRenderer {

    private static final Logger LOGGER = LoggerFactory.getLogger("Bax");

    /**
     * These handles are valid only while ready is true.
     */
    private static int program, vao, vbo, ibo;
    private static int viewProjLoc;
    private static boolean ready = false;

    /**
     * One array is reused on every capture; getVpFloats hands out this same array, so readers see
     * later updates.
     */
    private static final float[] vpFloats = new float[16];
    private static float camRightX, camRightY, camRightZ;
    private static float camUpX, camUpY, camUpZ;

    public static void captureCamera(Camera camera, float tickDelta, CameraRenderState cameraState) {
        // A null camera keeps the previous capture's values.
        if (camera == null) return;

        // Extract quaternion components directly (no Vector3f allocations)
        Quaternionf rot = camera.rotation();
        float qx = rot.x, qy = rot.y, qz = rot.z, qw = rot.w;

        // camRight = R * Vector3f(1,0,0)
        camRightX = 1f - 2f * (qy * qy + qz * qz);
        // These are the first and second columns of the quaternion's rotation matrix; for the
        // identity quaternion (0, 0, 0, 1), right is (1, 0, 0) and up is (0, 1, 0).
        camRightY = 2f * (qx * qy + qw * qz);
        camRightZ = 2f * (qx * qz - qw * qy);

        // camUp = R * Vector3f(0,1,0)
        camUpX = 2f * (qx * qy - qw * qz);
        camUpY = 1f - 2f * (qx * qx + qz * qz);
        camUpZ = 2f * (qy * qz + qw * qx);

        // View matrix: inverse(rotation)
        Quaternionf invRot = new Quaternionf(rot).conjugate();
        Matrix4f view = new Matrix4f().rotation(invRot);

        Matrix4f proj = new Matrix4f(cameraState.projectionMatrix);
        Matrix4f vp = new Matrix4f();
        // proj.mul(view, vp) gives proj * view, which applies view first; get writes column-major
        // order, matching the untransposed upload in flush.
        proj.mul(view, vp);
        vp.get(vpFloats);
    }

    private static void init() {
        try {
            // compileShader returns the handle even when compiling fails, and the failure then
            // shows up as a link failure below.
            int vert = compileShader(GL30.GL_VERTEX_SHADER, VERT_SHADER);
            int frag = compileShader(GL30.GL_FRAGMENT_SHADER, FRAG_SHADER);

            program = GL30.glCreateProgram();
            GL30.glAttachShader(program, vert);
            GL30.glAttachShader(program, frag);
            GL30.glLinkProgram(program);

            // On a link failure ready stays false, so init() is attempted again on every flush
            // that has geometry; the failed program and its shaders are deleted first.
            if (GL30.glGetProgrami(program, GL30.GL_LINK_STATUS) == GL11.GL_FALSE) {
                String log = GL30.glGetProgramInfoLog(program);
                LOGGER.error("gl shader link fail: {}", log);
                GL30.glDeleteProgram(program);
                GL30.glDeleteShader(vert);
                GL30.glDeleteShader(frag);
                return;
            }

            // After a successful link the shaders stay alive while attached to the program, until
            // it is deleted.
            GL30.glDeleteShader(vert);
            GL30.glDeleteShader(frag);

            // The location is -1 if the uniform is absent, in which case the matrix upload does
            // nothing.
            viewProjLoc = GL30.glGetUniformLocation(program, "viewProj");

            vao = GL30.glGenVertexArrays();
            vbo = GL30.glGenBuffers();
            ibo = GL30.glGenBuffers();

            // Fixed vertex format for all GL geometry (16 bytes):
            // position as 3 floats, color as 4 normalized bytes
            GL30.glBindVertexArray(vao);
            GL30.glBindBuffer(GL30.GL_ARRAY_BUFFER, vbo);
            GL30.glVertexAttribPointer(0, 3, GL30.GL_FLOAT, false, BaxGeometryBuffer.VERTEX_BYTES, 0L);
            GL30.glEnableVertexAttribArray(0);
            // Normalized bytes map 0..255 to 0.0..1.0, so a color byte of 255 reaches the shader
            // as 1.0.
            GL30.glVertexAttribPointer(1, 4, GL30.GL_UNSIGNED_BYTE, true, BaxGeometryBuffer.VERTEX_BYTES, 12L);
            GL30.glEnableVertexAttribArray(1);
            // The element buffer binding is part of VAO state, so binding it here records ibo in
            // vao.
            GL30.glBindBuffer(GL30.GL_ELEMENT_ARRAY_BUFFER, ibo);
            // Unbinding keeps later buffer binds from changing this VAO.
            GL30.glBindVertexArray(0);

            ready = true;
        } catch (Exception e) {
            LOGGER.error("gl renderer init fail", e);
        }
    }

    public static void flush() {
        BaxGeometryBuffer buf = BaxGeometryBuffer.INSTANCE;
        // With nothing to draw, this returns before init or any GL state change, so GL objects are
        // made only once geometry exists.
        if (!buf.hasGeometry()) return;

        if (!ready) { init(); if (!ready) return; }

        // Enable flags, program, VAO, depth function and blend factors are saved here and restored
        // after both passes.
        boolean wasDepthTest = GL30.glIsEnabled(GL30.GL_DEPTH_TEST);
        boolean wasBlend = GL30.glIsEnabled(GL30.GL_BLEND);

        boolean wasCullFace = GL30.glIsEnabled(GL30.GL_CULL_FACE);

        int prevProgram = GL30.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        int prevVao = GL30.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
        int prevDepthFunc = GL30.glGetInteger(GL11.GL_DEPTH_FUNC);
        int prevBlendSrc = GL30.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        int prevBlendDst = GL30.glGetInteger(GL14.GL_BLEND_DST_RGB);
        int prevBlendSrcA = GL30.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        int prevBlendDstA = GL30.glGetInteger(GL14.GL_BLEND_DST_ALPHA);

        GL30.glEnable(GL30.GL_BLEND);
        GL30.glBlendFunc(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);
        GL30.glDisable(GL30.GL_CULL_FACE);
        GL30.glUseProgram(program);
        GL30.glUniformMatrix4fv(viewProjLoc, false, vpFloats);
        GL30.glBindVertexArray(vao);

        // --- Pass 1: Solid geometry with depth test (game's current depthFunc) ---

        activeDepthFunc = prevDepthFunc;
        boolean prevDepthMask = GL30.glGetBoolean(GL30.GL_DEPTH_WRITEMASK);
        GL30.glDepthMask(true);
        // Clear depth to the far value for the active depthFunc (0 for reversed GREATER/GEQUAL, else 1)
        float clearDepth = (prevDepthFunc == GL30.GL_GEQUAL || prevDepthFunc == GL30.GL_GREATER) ? 0f : 1f;
        GL30.glClearDepth(clearDepth);
        // Clearing discards the depth values already in the buffer, so in this pass the geometry
        // is tested only against itself.
        GL30.glClear(GL30.GL_DEPTH_BUFFER_BIT);

        int depthVertexBytes = buf.getDepthVertexBytes();
        int depthIndexCount = buf.getDepthIndexCount();
        // An empty pass uploads and draws nothing.
        if (depthIndexCount > 0) {
            uploadAndDraw(buf.getDepthVertexData(), depthVertexBytes,
                         buf.getDepthIndexData(), buf.getDepthIndexBytes(), depthIndexCount, true);
        }

        // --- Pass 2: Xray geometry without depth test ---
        int xrayIndexCount = buf.getXrayIndexCount();
        if (xrayIndexCount > 0) {
            uploadAndDraw(buf.getXrayVertexData(), buf.getXrayVertexBytes(),
                         buf.getXrayIndexData(), buf.getXrayIndexBytes(), xrayIndexCount, false);
        }

        GL30.glDepthMask(prevDepthMask);
        GL30.glBindVertexArray(prevVao);
        GL30.glUseProgram(prevProgram);
        GL30.glDepthFunc(prevDepthFunc);
        // Restores the RGB and alpha factors separately, since the glBlendFunc call above set
        // both.
        GL30.glBlendFuncSeparate(prevBlendSrc, prevBlendDst, prevBlendSrcA, prevBlendDstA);
        if (!wasBlend) GL30.glDisable(GL30.GL_BLEND);
        if (wasCullFace) GL30.glEnable(GL30.GL_CULL_FACE);
        if (wasDepthTest) GL30.glEnable(GL30.GL_DEPTH_TEST); else GL30.glDisable(GL30.GL_DEPTH_TEST);
    }

    /**
     * Stays LEQUAL only until the first flush sets the game's value.
     */
    private static int activeDepthFunc = GL30.GL_LEQUAL;

    private static void uploadAndDraw(ByteBuffer vData, int vBytes, ByteBuffer iData, int iBytes, int iCount, boolean depthTest) {
        // Depth writes are on in the solid pass and off in the xray pass, so xray geometry neither
        // tests nor writes depth.
        if (depthTest) {
            GL30.glEnable(GL30.GL_DEPTH_TEST);
            GL30.glDepthMask(true);
            GL30.glDepthFunc(activeDepthFunc);
        } else {
            GL30.glDisable(GL30.GL_DEPTH_TEST);
            GL30.glDepthMask(false);
        }

        // Each draw re-specifies both buffers from the ByteBuffers' remaining bytes and draws
        // iCount 32-bit indices as triangles, for example 6 for one quad.
        GL30.glBindBuffer(GL30.GL_ARRAY_BUFFER, vbo);
        GL30.glBufferData(GL30.GL_ARRAY_BUFFER, vData, GL15.GL_STREAM_DRAW);
        GL30.glBindBuffer(GL30.GL_ELEMENT_ARRAY_BUFFER, ibo);
        GL30.glBufferData(GL30.GL_ELEMENT_ARRAY_BUFFER, iData, GL15.GL_STREAM_DRAW);
        GL30.glDrawElements(GL30.GL_TRIANGLES, iCount, GL30.GL_UNSIGNED_INT, 0L);
    }

    public static void dispose() {
        // Does nothing unless init succeeded; afterwards, the next flush with geometry runs init
        // again.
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
        if (GL30.glGetShaderi(shader, GL30.GL_COMPILE_STATUS) == GL11.GL_FALSE) {
            String log = GL30.glGetShaderInfoLog(shader);
            LOGGER.error("gl shader compile fail: {}", log);
        }
        return shader;
    }

    /**
     * Positions are multiplied by viewProj alone, with no model matrix.
     */
    private static final String VERT_SHADER =
        """
        #version 330 core
        layout(location=0) in vec3 inPos;
        layout(location=1) in vec4 inColor;
        uniform mat4 viewProj;
        out vec4 fragColor;
        void main() {
            gl_Position = viewProj * vec4(inPos, 1.0);
            // inColor comes as BGRA (little-endian int ARGB) \u2192 swizzle to RGBA
            fragColor = inColor.bgra;
        }
        """;

    /**
     * The interpolated color is written unchanged, and its alpha drives the blending set up in
     * flush.
     */
    private static final String FRAG_SHADER =
        """
        #version 330 core
        in vec4 fragColor;
        out vec4 outColor;
        void main() {
            outColor = fragColor;
        }
        """;

    /**
     * These return the latest captureCamera results, and 0 before the first capture.
     */
    public static float getCamRightX() { return camRightX; }
    public static float getCamRightY() { return camRightY; }
    public static float getCamRightZ() { return camRightZ; }
    public static float getCamUpX()    { return camUpX; }
    public static float getCamUpY()    { return camUpY; }
    public static float getCamUpZ()    { return camUpZ; }
    public static float[] getVpFloats() { return vpFloats; }
}
