package brinerix.bax.utils.render;

import net.minecraft.client.Camera;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The drawing behind BaxRenderer. Every shape becomes triangles relative to the camera position
 * passed first, written into BaxGeometryBuffer's xray group (drawn over everything) or its depth
 * group. All shapes are built from three primitives: a quad, a line (a camera-facing quad of
 * half-width lineHW) and a box. Text goes to BaxTextRenderer or, for the vanilla variants, to
 * VanillaTextRenderer.
 */
public class World3DRenderer {

    /**
     * All shapes share this one buffer; the xray flag picks the group on each call.
     */
    private static final BaxGeometryBuffer BUF = BaxGeometryBuffer.INSTANCE;

    /** Half-width in blocks of lines drawn without an explicit lineHW. */
    private static final float LINE_HW = 0.01f;
    /** Entity tracers start this many blocks ahead of the camera, as the features' own tracers do. */
    private static final float TRACER_START = 2f;
    /** World units per em of Bax 3D text within 10 blocks; farther away it grows with distance. */
    private static final float TEXT_SCALE = 0.25f;
    private static final float HEALTH_BAR_HALF_W = 0.5f;
    private static final float HEALTH_BAR_HALF_H = 0.05f;

    // === Raw geometry ===

    public static void drawLine(Vec3 cam, Vec3 start, Vec3 end, int color, boolean xray) {
        // Both ends are moved into camera space before line() widens them, because the sideways
        // offset assumes the camera sits at the origin.
        line(rel(cam, start), rel(cam, end), color, color, LINE_HW, xray);
    }

    /**
     * Same geometry as drawLine. Unlike drawEntityTracer, it starts at the given point rather than
     * ahead of the camera.
     */
    public static void drawTracer(Vec3 cam, Vec3 start, Vec3 end, int color, boolean xray) {
        drawLine(cam, start, end, color, xray);
    }

    public static void drawOutlinedBox(Vec3 cam, AABB box, int color, boolean xray) {
        outline(corners(cam, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ), color, LINE_HW, xray);
    }

    public static void drawOutlinedBox(Vec3 cam, AABB box, int color, boolean xray, float lineHW) {
        outline(corners(cam, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ), color, lineHW, xray);
    }

    public static void drawFilledBox(Vec3 cam, AABB box, int color, boolean xray) {
        faces(corners(cam, box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ), color, xray);
    }

    /**
     * segments sets the steps around the sphere, and half of it sets the bands from pole to pole.
     * segments of zero or less draws nothing.
     */
    public static void drawSphereMesh(Vec3 cam, Vec3 center, double radius, int segments, int color, boolean xray) {
        sphere(rel(cam, center), radius, segments, color, false, xray);
    }

    public static void drawFilledSphere(Vec3 cam, Vec3 center, double radius, int segments, int color, boolean xray) {
        sphere(rel(cam, center), radius, segments, color, true, xray);
    }

    /**
     * A ring in the horizontal plane through center. segments of zero or less draws nothing.
     */
    public static void drawCircleXZ(Vec3 cam, Vec3 center, double radius, int segments, int color, boolean xray) {
        circle(rel(cam, center), radius, segments, color, false, xray);
    }

    public static void drawFilledCircleXZ(Vec3 cam, Vec3 center, double radius, int segments, int color, boolean xray) {
        circle(rel(cam, center), radius, segments, color, true, xray);
    }

    /** The side wall of a cylinder standing on base; the ends stay open. */
    public static void drawCylinder(Vec3 cam, Vec3 base, double radius, double height, int segments, int color, boolean xray) {
        Vector3f c = rel(cam, base);
        float h = (float) height;
        // Quad j joins points j and j + 1 at the base and at height h. Point j + 1 = segments
        // falls where point 0 is, which closes the wall.
        for (int j = 0; j < segments; j++) {
            quad(circlePoint(c, radius, j, segments, 0), circlePoint(c, radius, j + 1, segments, 0),
                    circlePoint(c, radius, j + 1, segments, h), circlePoint(c, radius, j, segments, h),
                    color, color, xray);
        }
    }

    /** A filled square column, width wide, rising height blocks from base. */
    public static void drawBeaconBeam(Vec3 cam, Vec3 base, int color, float width, double height, boolean xray) {
        // For example width 1 spans 0.5 blocks either side of base in x and z. base is the centre
        // of the bottom face.
        double r = width / 2.0;
        faces(corners(cam, base.x - r, base.y, base.z - r, base.x + r, base.y + height, base.z + r), color, xray);
    }

    /** A filled octahedron reaching size blocks from its centre along each axis. */
    public static void drawDiamond(Vec3 cam, Vec3 center, double size, int color, boolean xray) {
        Vector3f c = rel(cam, center);
        Vector3f top = new Vector3f(c).add(0, (float) size, 0);
        Vector3f bottom = new Vector3f(c).sub(0, (float) size, 0);
        // Four points 90 degrees apart on the x and z axes. Each neighbouring pair is joined to
        // both tips, giving 8 faces.
        for (int j = 0; j < 4; j++) {
            Vector3f a = circlePoint(c, size, j, 4, 0), b = circlePoint(c, size, j + 1, 4, 0);
            triangle(top, a, b, color, xray);
            triangle(bottom, a, b, color, xray);
        }
    }

    /** Three lines along the x, y and z axes, each reaching size blocks from the centre. */
    public static void drawCross(Vec3 cam, Vec3 center, double size, int color, boolean xray) {
        Vector3f c = rel(cam, center);
        for (int axis = 0; axis < 3; axis++) {
            // Only this axis is set, to size, so the line runs from c - size to c + size along it.
            Vector3f d = new Vector3f().setComponent(axis, (float) size);
            line(new Vector3f(c).sub(d), new Vector3f(c).add(d), color, color, LINE_HW, xray);
        }
    }

    /** A line from 'from' to 'to' with two head strokes headSize long, spread facing the camera. */
    public static void drawArrow(Vec3 cam, Vec3 from, Vec3 to, int color, float headSize, boolean xray) {
        Vector3f a = rel(cam, from), b = rel(cam, to);
        line(a, b, color, color, LINE_HW, xray);
        // back points from the tip toward the start and is headSize long. across is half that, at
        // right angles to both back and the view ray to the tip.
        Vector3f back = new Vector3f(a).sub(b).normalize(headSize);
        Vector3f across = side(back, b, headSize * 0.5f);
        // Each stroke ends headSize behind the tip and headSize / 2 to one side.
        line(b, new Vector3f(b).add(back).add(across), color, color, LINE_HW, xray);
        line(b, new Vector3f(b).add(back).sub(across), color, color, LINE_HW, xray);
    }

    public static void drawPath(Vec3 cam, Vec3[] points, int color, boolean xray) {
        // Starting at 1 means fewer than two points draws nothing, and each point after the first
        // adds one segment.
        for (int i = 1; i < points.length; i++) {
            line(rel(cam, points[i - 1]), rel(cam, points[i]), color, color, LINE_HW, xray);
        }
    }

    /** The colour blends from startColor to endColor along the line. */
    public static void drawGradientLine(Vec3 cam, Vec3 start, Vec3 end, int startColor, int endColor, boolean xray) {
        line(rel(cam, start), rel(cam, end), startColor, endColor, LINE_HW, xray);
    }

    // === Block helpers ===

    public static void drawBlockHighlight(Vec3 cam, BlockPos pos, int fillColor, int outlineColor, boolean xray) {
        // The unit cube from pos to pos + 1 on every axis. The fill and the outline share these
        // corners.
        Vector3f[] c = corners(cam, pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
        faces(c, fillColor, xray);
        outline(c, outlineColor, LINE_HW, xray);
    }

    /** SDF text centred on pos, facing the camera. */
    public static void drawText3D(Vec3 cam, Vec3 pos, String text, int color, boolean xray) {
        BaxTextRenderer.drawText3D(pos, cam, text, color, textScale(cam, pos), xray);
    }

    // === Entity helpers ===

    public static void drawEntityESP(Vec3 cam, Entity entity, int color, float tickDelta, boolean xray) {
        drawEntityESP(cam, entity, color, tickDelta, xray, LINE_HW);
    }

    public static void drawEntityESP(Vec3 cam, Entity entity, int color, float tickDelta, boolean xray, float lineHW) {
        outline(entityBox(cam, entity, tickDelta, 0), color, lineHW, xray);
    }

    public static void drawEntityESP(Vec3 cam, Entity entity, int fillColor, int outlineColor, float tickDelta, boolean xray) {
        Vector3f[] c = entityBox(cam, entity, tickDelta, 0);
        faces(c, fillColor, xray);
        outline(c, outlineColor, LINE_HW, xray);
    }

    /**
     * Filled boxes growing by expand / layers each, up to expand around the entity. Each layer
     * gets 1 / layers of the colour's alpha, so the overlap is most opaque near the entity.
     */
    public static void drawEntityGlow(Vec3 cam, Entity entity, int color, float tickDelta, boolean xray, float expand, int layers) {
        // Alpha is split evenly: alpha 0x80 (128) over 4 layers gives 32 per layer, and RGB is
        // kept. Math.max stops a zero divisor. layers of zero or less still draws nothing, because
        // the loop below never runs.
        int layerColor = ((color >>> 24) / Math.max(1, layers)) << 24 | (color & 0xFFFFFF);
        for (int i = 1; i <= layers; i++) {
            // Layer i grows by expand * i / layers. For example expand 0.4 with 4 layers gives
            // 0.1, 0.2, 0.3 and 0.4.
            faces(entityBox(cam, entity, tickDelta, expand * i / layers), layerColor, xray);
        }
    }

    public static void drawEntityTracer(Vec3 cam, Entity entity, int color, float tickDelta, boolean xray) {
        drawEntityTracer(cam, entity, color, tickDelta, xray, LINE_HW, 0);
    }

    public static void drawEntityTracer(Vec3 cam, Entity entity, int color, float tickDelta, boolean xray, float lineHW) {
        drawEntityTracer(cam, entity, color, tickDelta, xray, lineHW, 0);
    }

    /**
     * A line from TRACER_START blocks ahead of the camera to the entity: tracerMode 0 ends at the
     * middle of its box, 1 at its feet, 2 at the top of its box.
     */
    public static void drawEntityTracer(Vec3 cam, Entity entity, int color, float tickDelta, boolean xray, float lineHW, int tracerMode) {
        Vec3 p = entity.getPosition(tickDelta);
        // Any mode other than 1 or 2 ends at the middle, the same as mode 0.
        double y = tracerMode == 1 ? 0 : tracerMode == 2 ? entity.getBbHeight() : entity.getBbHeight() / 2.0;
        // Forward is up x right: the camera looks down its local -Z.
        Vector3f start = camUp().cross(camRight()).mul(TRACER_START);
        // start is already camera-relative, so only the end goes through rel.
        line(start, rel(cam, p.x, p.y + y, p.z), color, color, lineHW, xray);
    }

    public static void drawEntityLabel(Vec3 cam, Entity entity, String text, int color, float tickDelta, boolean xray) {
        drawEntityLabels(cam, entity, new String[]{text}, color, tickDelta, xray);
    }

    /**
     * Lines stack upward from half a block above the entity, so the last line is the lowest; a
     * null or empty line keeps its slot.
     */
    public static void drawEntityLabels(Vec3 cam, Entity entity, String[] lines, int color, float tickDelta, boolean xray) {
        Vec3 base = entity.getPosition(tickDelta).add(0, entity.getBbHeight() + 0.5, 0);
        // One scale for every line, taken at the base, so all lines share one size and one
        // spacing.
        float scale = textScale(cam, base);
        float step = BaxFontAtlas.INSTANCE.getLineHeight() * scale;
        for (int i = 0; i < lines.length; i++) {
            // Line i sits lines.length - 1 - i steps above base. With 3 lines the first is 2 steps
            // up and the last is at base.
            Vec3 pos = base.add(0, (lines.length - 1 - i) * step, 0);
            BaxTextRenderer.drawText3D(pos, cam, lines[i], color, scale, xray);
        }
    }

    public static void drawVanillaEntityLabel(Camera camera, Entity entity, String text, int color, float tickDelta) {
        VanillaTextRenderer.drawEntityLabel(camera, entity, text, color, tickDelta);
    }

    public static void drawVanillaEntityLabels(Camera camera, Entity entity, String[] lines, int color, float tickDelta) {
        VanillaTextRenderer.drawEntityLabels(camera, entity, lines, color, tickDelta);
    }

    /** Nametag-sized (not fixed-size) vanilla text. */
    public static void drawVanillaText3D(Camera camera, Vec3 pos, String text, int color) {
        VanillaTextRenderer.drawText3D(camera, pos, text, color, false);
    }

    public static void drawVanillaText3D(Camera camera, Vec3 pos, String text, int color, boolean fixedSize) {
        VanillaTextRenderer.drawText3D(camera, pos, text, color, fixedSize);
    }

    public static void drawEntityRing(Vec3 cam, Entity entity, double radius, int segments, int color, float tickDelta, boolean xray) {
        circle(rel(cam, entity.getPosition(tickDelta)), radius, segments, color, false, xray);
    }

    public static void drawEntityFilledRing(Vec3 cam, Entity entity, double radius, int segments, int color, float tickDelta, boolean xray) {
        circle(rel(cam, entity.getPosition(tickDelta)), radius, segments, color, true, xray);
    }

    /** A filled column as wide as the entity, rising height blocks from its feet. */
    public static void drawEntityPillar(Vec3 cam, Entity entity, int color, double height, float tickDelta, boolean xray) {
        Vec3 p = entity.getPosition(tickDelta);
        double r = entity.getBbWidth() / 2.0;
        faces(corners(cam, p.x - r, p.y, p.z - r, p.x + r, p.y + height, p.z + r), color, xray);
    }

    /**
     * A camera-facing bar 0.3 blocks above the entity: a dark background and a fill from the left
     * whose colour goes from red (empty) to green (full).
     */
    public static void drawEntityHealthBar(Vec3 cam, Entity entity, float health, float maxHealth, float tickDelta, boolean xray) {
        Vec3 p = entity.getPosition(tickDelta);
        Vector3f c = rel(cam, p.x, p.y + entity.getBbHeight() + 0.3, p.z);
        // A maxHealth of zero or less shows an empty bar. The clamp keeps health above max or
        // below zero inside 0..1.
        float fraction = maxHealth > 0 ? Math.clamp(health / maxHealth, 0f, 1f) : 0f;
        // The background spans -0.5 to 0.5 along the camera's right axis. The fill spans -0.5 to
        // -0.5 + fraction, so a fraction of 0.25 covers the left quarter.
        barQuad(c, -HEALTH_BAR_HALF_W, HEALTH_BAR_HALF_W, 0xC0000000, xray);
        // Red falls as green rises: fraction 0 gives 0xFFFF0000, 1 gives 0xFF00FF00 and 0.5 gives
        // 0xFF7F7F00.
        int fillColor = 0xFF000000 | (int) ((1 - fraction) * 255) << 16 | (int) (fraction * 255) << 8;
        // Moving the fill slightly toward the camera keeps it on the same pixels but in front of
        // the background, so the depth test never hides it.
        barQuad(new Vector3f(c).mul(0.995f), -HEALTH_BAR_HALF_W, -HEALTH_BAR_HALF_W + 2 * HEALTH_BAR_HALF_W * fraction, fillColor, xray);
    }

    // === Primitives ===

    private static Vector3f rel(Vec3 cam, double x, double y, double z) {
        // Subtracting in double before the float cast keeps precision far from the world origin.
        return new Vector3f((float) (x - cam.x), (float) (y - cam.y), (float) (z - cam.z));
    }

    private static Vector3f rel(Vec3 cam, Vec3 p) {
        return rel(cam, p.x, p.y, p.z);
    }

    /** Keeps the apparent size constant beyond 10 blocks, like VanillaTextRenderer's fixed size. */
    private static float textScale(Vec3 cam, Vec3 pos) {
        // For example the scale stays 0.25 up to 10 blocks and reaches 1.0 at 40 blocks, growing
        // linearly with distance.
        return TEXT_SCALE * (float) Math.max(pos.distanceTo(cam) / 10.0, 1.0);
    }

    private static int vertex(Vector3f p, int color, boolean xray) {
        // Returns the vertex's index within the chosen group, and the triangles refer to it by
        // that index.
        return BUF.vertex(xray, p.x, p.y, p.z, color);
    }

    private static void triangle(Vector3f a, Vector3f b, Vector3f c, int color, boolean xray) {
        // Three new vertices per triangle; none are shared with neighbours.
        BUF.triangle(xray, vertex(a, color, xray), vertex(b, color, xray), vertex(c, color, xray));
    }

    /** Quad a-b-c-d as two triangles; a and b take colorAB, c and d colorCD. */
    private static void quad(Vector3f a, Vector3f b, Vector3f c, Vector3f d, int colorAB, int colorCD, boolean xray) {
        int i = vertex(a, colorAB, xray), j = vertex(b, colorAB, xray);
        int k = vertex(c, colorCD, xray), l = vertex(d, colorCD, xray);
        // Both triangles reuse i and k, so a quad costs four vertices rather than six.
        BUF.triangle(xray, i, j, k);
        BUF.triangle(xray, i, k, l);
    }

    /**
     * A quad of half-width hw from a to b. The camera sits at the origin, so crossing the line's
     * direction with the point itself gives a sideways offset that faces the camera at each end.
     */
    private static void line(Vector3f a, Vector3f b, int colorA, int colorB, float hw, boolean xray) {
        Vector3f d = new Vector3f(b).sub(a);
        // Each end gets its own offset, so a long line keeps facing the camera along its whole
        // length.
        Vector3f sa = side(d, a, hw), sb = side(d, b, hw);
        quad(new Vector3f(a).sub(sa), new Vector3f(a).add(sa), new Vector3f(b).add(sb), new Vector3f(b).sub(sb),
                colorA, colorB, xray);
    }

    private static Vector3f side(Vector3f dir, Vector3f p, float length) {
        Vector3f s = new Vector3f(dir).cross(p);
        float len = s.length();
        // When dir is parallel to p, the line points straight at the camera and the cross product
        // vanishes. The zero offset then gives a quad with no width.
        return len > 1e-6f ? s.mul(length / len) : s;
    }

    /** The 8 corners of a box; bit 0 of the index picks max x, bit 1 max y, bit 2 max z. */
    private static Vector3f[] corners(Vec3 cam, double x0, double y0, double z0, double x1, double y1, double z1) {
        Vector3f[] c = new Vector3f[8];
        for (int i = 0; i < 8; i++) {
            // For example index 5 (bits 0 and 2) is (x1, y0, z1). Index 0 is the min corner and 7
            // the max.
            c[i] = rel(cam, (i & 1) == 0 ? x0 : x1, (i & 2) == 0 ? y0 : y1, (i & 4) == 0 ? z0 : z1);
        }
        return c;
    }

    /** The entity's box at the interpolated position, grown by grow on every side. */
    private static Vector3f[] entityBox(Vec3 cam, Entity entity, float tickDelta, double grow) {
        Vec3 p = entity.getPosition(tickDelta);
        double r = entity.getBbWidth() / 2.0 + grow;
        // grow also extends the box below the feet, above the head and around the sides.
        return corners(cam, p.x - r, p.y - grow, p.z - r, p.x + r, p.y + entity.getBbHeight() + grow, p.z + r);
    }

    /** The 12 edges: every corner joined to the corners one axis bit above it. */
    private static void outline(Vector3f[] c, int color, float hw, boolean xray) {
        for (int i = 0; i < 8; i++) {
            // Each of the 12 edges is drawn once, from the end whose axis bit is clear: 4 corners
            // per bit times 3 bits.
            for (int bit = 1; bit < 8; bit <<= 1) {
                if ((i & bit) == 0) line(c[i], c[i | bit], color, color, hw, xray);
            }
        }
    }

    /** The 6 faces: for each axis bit, the side at 0 and at that bit, spanned by the other two bits. */
    private static void faces(Vector3f[] c, int color, boolean xray) {
        for (int bit = 1; bit < 8; bit <<= 1) {
            // u and v are the two axis bits other than bit: x gives (y, z), y gives (x, z) and z
            // gives (x, y).
            int u = bit == 1 ? 2 : 1, v = bit == 4 ? 2 : 4;
            // s is 0 for the min side and bit for the max side, so each axis runs twice.
            for (int s = 0; s <= bit; s += bit) {
                quad(c[s], c[s | u], c[s | u | v], c[s | v], color, color, xray);
            }
        }
    }

    /** Point j of segments around c in the XZ plane, raised by dy. */
    private static Vector3f circlePoint(Vector3f c, double radius, int j, int segments, float dy) {
        // j == segments gives 2 pi, the same place as j == 0, which closes rings and walls.
        double a = 2 * Math.PI * j / segments;
        return new Vector3f(c).add((float) (radius * Math.cos(a)), dy, (float) (radius * Math.sin(a)));
    }

    private static void circle(Vector3f c, double radius, int segments, int color, boolean filled, boolean xray) {
        for (int j = 0; j < segments; j++) {
            Vector3f a = circlePoint(c, radius, j, segments, 0), b = circlePoint(c, radius, j + 1, segments, 0);
            // Filled circles fan out from the centre. Outlines draw one line per segment.
            if (filled) triangle(c, a, b, color, xray);
            else line(a, b, color, color, LINE_HW, xray);
        }
    }

    /** A latitude/longitude grid: segments around and segments / 2 bands from pole to pole. */
    private static void sphere(Vector3f c, double radius, int segments, int color, boolean filled, boolean xray) {
        // For example 16 segments gives 8 bands of 22.5 degrees each. Fewer than 4 segments still
        // gives 2 bands.
        int bands = Math.max(2, segments / 2);
        for (int i = 0; i < bands; i++) {
            for (int j = 0; j < segments; j++) {
                Vector3f p = spherePoint(c, radius, i, bands, j, segments);
                Vector3f next = spherePoint(c, radius, i, bands, j + 1, segments);
                // On the last pass i + 1 equals bands, which is the bottom pole.
                Vector3f below = spherePoint(c, radius, i + 1, bands, j, segments);
                if (filled) {
                    // At the poles two of the four corners coincide, so those quads collapse into
                    // triangles.
                    quad(p, next, spherePoint(c, radius, i + 1, bands, j + 1, segments), below, color, color, xray);
                } else {
                    // Band 0 is the top pole, where the ring has no length.
                    if (i > 0) line(p, next, color, color, LINE_HW, xray);
                    // One meridian step per band and point. Rings are drawn only for bands 1 to
                    // bands - 1.
                    line(p, below, color, color, LINE_HW, xray);
                }
            }
        }
    }

    private static Vector3f spherePoint(Vector3f c, double radius, int i, int bands, int j, int segments) {
        // theta 0 is the top pole and PI the bottom one. The ring radius is radius * sin(theta),
        // at height radius * cos(theta).
        double theta = Math.PI * i / bands;
        return circlePoint(c, radius * Math.sin(theta), j, segments, (float) (radius * Math.cos(theta)));
    }

    /** A health-bar-high quad facing the camera around c, from x0 to x1 along its right axis. */
    private static void barQuad(Vector3f c, float x0, float x1, int color, boolean xray) {
        Vector3f r = camRight(), u = camUp();
        float y0 = -HEALTH_BAR_HALF_H, y1 = HEALTH_BAR_HALF_H;
        // fma adds offset times axis, so x0..x1 runs along the camera's right axis and y along its
        // up axis.
        quad(new Vector3f(c).fma(x0, r).fma(y0, u), new Vector3f(c).fma(x1, r).fma(y0, u),
                new Vector3f(c).fma(x1, r).fma(y1, u), new Vector3f(c).fma(x0, r).fma(y1, u), color, color, xray);
    }

    /** The camera basis captured for this frame, the same one BaxTextRenderer faces text with. */
    private static Vector3f camRight() {
        return new Vector3f(BaxVulkanRenderer.getCamRightX(), BaxVulkanRenderer.getCamRightY(), BaxVulkanRenderer.getCamRightZ());
    }

    private static Vector3f camUp() {
        // Each call returns a new vector, so callers may change it in place, as the tracer's cross
        // does.
        return new Vector3f(BaxVulkanRenderer.getCamUpX(), BaxVulkanRenderer.getCamUpY(), BaxVulkanRenderer.getCamUpZ());
    }
}
