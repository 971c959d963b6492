package brinerix.bax.utils.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * World overlay geometry for one frame, read by BaxOpenGLRenderer and BaxVulkanRenderer. It holds
 * two groups: depth (drawn with the depth test) and xray (drawn over everything). A vertex is 16
 * bytes: x, y, z as floats relative to the camera, then the colour as an ARGB int written
 * little-endian (so the bytes are B, G, R, A and the shaders swizzle .bgra). Indices are uint32
 * and form a triangle list. The data getters return direct buffers at position 0 whose
 * remaining() equals the byte count.
 */
public class BaxGeometryBuffer {

    public static final BaxGeometryBuffer INSTANCE = new BaxGeometryBuffer();

    static final int VERTEX_BYTES = 16;

    private final Group depth = new Group(VERTEX_BYTES);
    private final Group xray = new Group(VERTEX_BYTES);

    /**
     * Appends one camera-relative vertex to the chosen group and returns its index in that group.
     */
    public int vertex(boolean xray, float x, float y, float z, int argb) {
        Group g = group(xray);
        // Indices count from 0 within each group, so an index from the depth group means a
        // different vertex in the xray group.
        int index = g.vertexCount;
        // Little-endian, so argb 0x80FF0000 is stored as bytes 00 00 FF 80, i.e. B, G, R, A.
        g.addVertices(1).putFloat(x).putFloat(y).putFloat(z).putInt(argb);
        return index;
    }

    /** Appends one triangle of vertex indices returned by {@link #vertex} for the same group. */
    public void triangle(boolean xray, int a, int b, int c) {
        group(xray).triangle(a, b, c);
    }

    private Group group(boolean xray) {
        return xray ? this.xray : depth;
    }

    /** Drops the geometry but keeps the memory for the next frame. */
    public void clear() {
        depth.clear();
        xray.clear();
    }

    public boolean hasGeometry() {
        // Counted by indices: vertices with no triangle draw nothing.
        return depth.indexCount > 0 || xray.indexCount > 0;
    }

    /** Drops the geometry and the memory; the next write allocates again. */
    public void dispose() {
        depth.dispose();
        xray.dispose();
    }

    public ByteBuffer getDepthVertexData() { return depth.vertexData(); }
    public int getDepthVertexBytes()       { return depth.vertexCount * VERTEX_BYTES; }
    public ByteBuffer getDepthIndexData()  { return depth.indexData(); }
    public int getDepthIndexBytes()        { return depth.indexCount * 4; }
    public int getDepthIndexCount()        { return depth.indexCount; }

    public ByteBuffer getXrayVertexData()  { return xray.vertexData(); }
    public int getXrayVertexBytes()        { return xray.vertexCount * VERTEX_BYTES; }
    public ByteBuffer getXrayIndexData()   { return xray.indexData(); }
    public int getXrayIndexBytes()         { return xray.indexCount * 4; }
    public int getXrayIndexCount()         { return xray.indexCount; }

    /**
     * A growable pair of little-endian direct buffers, vertices of a fixed size and uint32
     * indices. BaxTextBuffer uses it too, with its 24-byte vertices.
     */
    static final class Group {
        private static final int INITIAL_BYTES = 16 * 1024;
        private static final ByteBuffer EMPTY = ByteBuffer.allocateDirect(0);

        private final int stride;
        private ByteBuffer vertices, indices;
        int vertexCount, indexCount;

        Group(int stride) {
            this.stride = stride;
        }

        /** Makes room for n more vertices, counts them, and returns the buffer to put them in. */
        ByteBuffer addVertices(int n) {
            vertices = ensure(vertices, n * stride);
            // Vertices are counted before the bytes are written, so the caller must put exactly n
            // × stride bytes or counts and position disagree.
            vertexCount += n;
            return vertices;
        }

        void triangle(int a, int b, int c) {
            // 12 bytes: three uint32 indices.
            indices = ensure(indices, 12);
            indices.putInt(a).putInt(b).putInt(c);
            indexCount += 3;
        }

        ByteBuffer vertexData() { return view(vertices, vertexCount * stride); }
        ByteBuffer indexData()  { return view(indices, indexCount * 4); }

        void clear() {
            vertexCount = indexCount = 0;
            // This resets position and limit only. The old bytes remain and later puts overwrite
            // them.
            if (vertices != null) vertices.clear();
            if (indices != null) indices.clear();
        }

        void dispose() {
            clear();
            vertices = indices = null;
        }

        /** Returns buf, or a copy at least twice the needed size when fewer than bytes are left. */
        private static ByteBuffer ensure(ByteBuffer buf, int bytes) {
            if (buf != null && buf.remaining() >= bytes) return buf;
            int used = buf == null ? 0 : buf.position();
            // A full 16384-byte buffer needing 16 more bytes grows to (16384 + 16) × 2 = 32800
            // bytes.
            ByteBuffer grown = ByteBuffer.allocateDirect(Math.max(INITIAL_BYTES, (used + bytes) * 2))
                    .order(ByteOrder.LITTLE_ENDIAN);
            // flip() limits the copy to the written bytes, and grown ends positioned after them,
            // ready to append. Buffers handed out earlier still point at the old memory.
            if (buf != null) grown.put(buf.flip());
            return grown;
        }

        private static ByteBuffer view(ByteBuffer buf, int bytes) {
            // slice() does not inherit byte order, so little-endian is set again. Slicing from 0
            // ignores the write position.
            return buf == null ? EMPTY : buf.slice(0, bytes).order(ByteOrder.LITTLE_ENDIAN);
        }
    }
}
