/*
 * Checks the byte layout the renderers write into their shared buffers: a filled box as 24
 * camera-relative vertices with 36 int indices, growth past the first allocation, and a text glyph
 * as four 24-byte vertices with six indices. It also checks the spacing of entity labels drawn at
 * a distance. The buffers are singletons, so each test clears them at its start and end.
 */
package brinerix.bax.utils.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import brinerix.bax.TestHost;

class GeometryLayoutTest {

    @Test
    void filledBoxIsSixQuadsOfCameraRelativeSixteenByteVertices() {
        BaxGeometryBuffer buf = BaxGeometryBuffer.INSTANCE;
        // INSTANCE is shared by all callers, so clearing it makes the counts below start from
        // zero.
        buf.clear();
        Vec3 cam = new Vec3(1000.5, 64, -2000);
        // Positions are stored minus the camera: x 1000..1001 minus 1000.5 gives -0.5 and 0.5, y
        // 64..65 minus 64 gives 0 and 1, and z -2000..-1999 plus 2000 gives 0 and 1, as the loop
        // checks.
        World3DRenderer.drawFilledBox(cam, new AABB(1000, 64, -2000, 1001, 65, -1999), 0x80112233, false);

        // With the last argument false the box goes only to the depth-tested part, so the xray
        // part stays empty.
        assertEquals(0, buf.getXrayIndexCount());
        // Six faces of four vertices each; every vertex is three floats and one int colour, 16
        // bytes.
        assertEquals(24 * 16, buf.getDepthVertexBytes());
        // Six faces, times two triangles, times three indices, each a 4-byte int.
        assertEquals(36, buf.getDepthIndexCount());
        assertEquals(36 * 4, buf.getDepthIndexBytes());
        ByteBuffer v = buf.getDepthVertexData(), idx = buf.getDepthIndexData();
        // The data comes back positioned at its start, so absolute reads at i * 16 line up with
        // vertex i.
        assertEquals(0, v.position());
        assertEquals(24 * 16, v.remaining());
        assertEquals(36 * 4, idx.remaining());
        for (int i = 0; i < 24; i++) {
            int at = i * 16;
            assertTrue(Math.abs(v.getFloat(at)) == 0.5f, "x " + v.getFloat(at));
            assertTrue(v.getFloat(at + 4) == 0 || v.getFloat(at + 4) == 1, "y " + v.getFloat(at + 4));
            assertTrue(v.getFloat(at + 8) == 0 || v.getFloat(at + 8) == 1, "z " + v.getFloat(at + 8));
            // The colour int is read back unchanged at offset 12 of each vertex.
            assertEquals(0x80112233, v.getInt(at + 12));
        }
        // The first box's indices address only its own 24 vertices.
        for (int i = 0; i < 36; i++) assertTrue(idx.getInt(i * 4) < 24);

        // Past the first allocation the earlier geometry is kept and the sizes still match.
        for (int n = 1; n < 100; n++) World3DRenderer.drawFilledBox(cam, new AABB(0, 0, 0, 1, 1, 1), -1, false);
        // After 100 boxes the sizes are 100 times those of one box, and the first box's colour at
        // byte 12 shows that earlier data survived the buffer's growth.
        assertEquals(100 * 24 * 16, buf.getDepthVertexData().remaining());
        assertEquals(100 * 36 * 4, buf.getDepthIndexData().remaining());
        assertEquals(0x80112233, buf.getDepthVertexData().getInt(12));
        // The 100th box's first index is at least 99 * 24, so each box's indices are offset by the
        // vertices written before it.
        assertTrue(buf.getDepthIndexData().getInt(99 * 36 * 4) >= 99 * 24);
        buf.clear();
        assertEquals(0, buf.getDepthVertexData().remaining());
    }

    @Test
    void glyphIsFourTwentyFourByteVerticesAndSixIndices() {
        BaxTextBuffer buf = BaxTextBuffer.INSTANCE;
        buf.clear();
        for (int g = 0; g < 2; g++) {
            // Corners go (0,0,0), (1,0,0), (1,1,0), (0,1,0) with one colour and the UV rectangle
            // 0.25..0.75 by 0.5..1.
            buf.addGlyph(2, 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0, 0xFFAABBCC, 0.25f, 0.5f, 0.75f, 1f);
        }
        // The glyphs land only in the screen part.
        assertTrue(buf.hasScreenGeometry() && !buf.hasDepthGeometry() && !buf.hasXrayGeometry());
        assertEquals(12, buf.getScreenIndexCount());
        ByteBuffer v = buf.getScreenVertexData(), idx = buf.getScreenIndexData();
        // Two glyphs of four vertices, each vertex holding 12 position bytes, 4 colour bytes and 8
        // UV bytes.
        assertEquals(2 * 4 * 24, v.remaining());
        assertEquals(12 * 4, idx.remaining());
        for (int i = 0; i < 12; i++) {
            // Index i belongs to glyph i / 6, whose vertices start at i / 6 * 4; for i = 7 that is
            // vertices 4 to 7.
            int base = i / 6 * 4;
            assertTrue(idx.getInt(i * 4) >= base && idx.getInt(i * 4) < base + 4, "index " + i);
        }
        // Top right corner: position (1, 1, 0), colour, then u1 / v1.
        int tr = 2 * 24;
        assertArrayEquals(new float[]{1, 1, 0}, new float[]{v.getFloat(tr), v.getFloat(tr + 4), v.getFloat(tr + 8)});
        assertEquals(0xFFAABBCC, v.getInt(tr + 12));
        assertArrayEquals(new float[]{0.75f, 1f}, new float[]{v.getFloat(tr + 16), v.getFloat(tr + 20)});
        buf.clear();
    }

    @Test
    void entityLabelLinesAreSpacedAtTheirDistanceScale() {
        TestHost.boot();
        List<Float> lineY = new ArrayList<>();
        // The callback records each drawn line's y translation, m31 of the current pose matrix, in
        // draw order.
        VanillaTextRenderer.begin((ps, x, y, text, shadow, mode, light, color, bg, outline) ->
                lineY.add(ps.last().pose().m31()), null);
        // 30 blocks away the text is drawn at three times its near size, so the lines are 3 * 0.6 apart.
        ArmorStand stand = new ArmorStand(Minecraft.getInstance().level, 0, 0, 30);
        VanillaTextRenderer.drawEntityLabels(new Camera(), stand, new String[]{"Zombie", "30.0m"}, -1, 0);
        // Recorded positions are read only after flush, which ends the batch begun above.
        VanillaTextRenderer.flush();
        // The first line's y minus the second's gives the spacing, expected as 3 × 0.6 = 1.8
        // within 0.01.
        assertEquals(1.8, lineY.get(0) - lineY.get(1), 0.01);
    }
}
