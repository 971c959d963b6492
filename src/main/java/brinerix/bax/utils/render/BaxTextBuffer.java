package brinerix.bax.utils.render;

import java.nio.ByteBuffer;

/**
 * SDF glyph quads for one frame, filled by BaxTextRenderer and read by BaxTextRendererGL and
 * BaxVulkanTextRenderer. Bucket 0 is world text with the depth test, 1 world text drawn over
 * everything (xray), 2 screen text. A vertex is 24 bytes: x, y, z floats, the ARGB colour as a
 * little-endian int, then u, v floats; each glyph adds 4 vertices and 6 uint32 indices.
 */
public class BaxTextBuffer {

    public static final BaxTextBuffer INSTANCE = new BaxTextBuffer();

    /**
     * Three position floats, one colour int and two UV floats: 12 + 4 + 8 = 24 bytes.
     */
    static final int VERTEX_BYTES = 24;

    private final BaxGeometryBuffer.Group depth = new BaxGeometryBuffer.Group(VERTEX_BYTES);
    private final BaxGeometryBuffer.Group xray = new BaxGeometryBuffer.Group(VERTEX_BYTES);
    private final BaxGeometryBuffer.Group screen = new BaxGeometryBuffer.Group(VERTEX_BYTES);

    /**
     * Adds one glyph quad. The corners come in BL, BR, TR, TL order; u0/v0 belong to the bottom
     * left corner and u1/v1 to the top right.
     */
    public void addGlyph(int bucket,
                         float x0, float y0, float z0, float x1, float y1, float z1,
                         float x2, float y2, float z2, float x3, float y3, float z3,
                         int argb, float u0, float v0, float u1, float v1) {
        // Any bucket other than 0 or 1, e.g. 5 or -1, goes to screen text.
        BaxGeometryBuffer.Group g = bucket == 0 ? depth : bucket == 1 ? xray : screen;
        // Index of the first new vertex. Indices are relative to the chosen bucket.
        int base = g.vertexCount;
        // UVs by corner: BL (u0,v0), BR (u1,v0), TR (u1,v1), TL (u0,v1).
        g.addVertices(4)
                .putFloat(x0).putFloat(y0).putFloat(z0).putInt(argb).putFloat(u0).putFloat(v0)
                .putFloat(x1).putFloat(y1).putFloat(z1).putInt(argb).putFloat(u1).putFloat(v0)
                .putFloat(x2).putFloat(y2).putFloat(z2).putInt(argb).putFloat(u1).putFloat(v1)
                .putFloat(x3).putFloat(y3).putFloat(z3).putInt(argb).putFloat(u0).putFloat(v1);
        // The quad is split along the BL–TR diagonal, and both triangles keep the BL, BR, TR
        // winding of the corners.
        g.triangle(base, base + 1, base + 2);
        g.triangle(base, base + 2, base + 3);
    }

    public void clear() {
        depth.clear();
        xray.clear();
        screen.clear();
    }

    public boolean hasAnyGeometry()    { return hasDepthGeometry() || hasXrayGeometry() || hasScreenGeometry(); }
    public boolean hasDepthGeometry()  { return depth.indexCount > 0; }
    public boolean hasXrayGeometry()   { return xray.indexCount > 0; }
    public boolean hasScreenGeometry() { return screen.indexCount > 0; }

    public ByteBuffer getDepthVertexData()  { return depth.vertexData(); }
    public ByteBuffer getDepthIndexData()   { return depth.indexData(); }
    /**
     * Six per glyph, so 10 glyphs give 60 indices over 40 vertices.
     */
    public int getDepthIndexCount()         { return depth.indexCount; }

    public ByteBuffer getXrayVertexData()   { return xray.vertexData(); }
    public ByteBuffer getXrayIndexData()    { return xray.indexData(); }
    public int getXrayIndexCount()          { return xray.indexCount; }

    public ByteBuffer getScreenVertexData() { return screen.vertexData(); }
    public ByteBuffer getScreenIndexData()  { return screen.indexData(); }
    public int getScreenIndexCount()        { return screen.indexCount; }
}
