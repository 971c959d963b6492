/*
 * Holds one camera and one partial-tick value so callers can issue world drawing calls without
 * passing them each time. Every draw method is a one-line forward to a static method of
 * World3DRenderer with the cached camera position added as the first argument. Entity helpers also
 * pass the stored tickDelta. The vanilla-style text methods pass the Camera object itself instead
 * of its position. The position is read once in the constructor, so an instance reflects the
 * camera at the moment it was built and should be made again whenever the camera or partial tick
 * changes.
 */
package brinerix.bax.utils.render;

import net.minecraft.client.Camera;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Convenience rendering context that wraps the camera and tick delta.
 * Pass this to rendering logic instead of passing camera + tickDelta
 * around separately.
 */
public class BaxRenderer {
    /**
     * Kept only for the vanilla-style text methods, which receive the whole Camera rather than
     * just its position.
     */
    private final Camera camera;
    /**
     * Snapshot taken in the constructor and shared by every position-based call. Later camera
     * movement is not seen by this instance.
     */
    private final Vec3 camPos;
    /**
     * Partial tick forwarded only by the entity helpers. Raw geometry, block and fixed-position
     * text calls ignore it.
     */
    private final float tickDelta;

    public BaxRenderer(Camera camera, float tickDelta) {
        this.camera = camera;
        // Reading position() here rather than in each draw call gives every primitive drawn
        // through this instance the same origin.
        this.camPos = camera.position();
        this.tickDelta = tickDelta;
    }

    // === Raw geometry ===

    public void drawLine(Vec3 start, Vec3 end, int color, boolean xray) {
        // Raw geometry calls all follow this pattern: the caller's world coordinates plus the
        // cached camPos, with no tickDelta.
        World3DRenderer.drawLine(camPos, start, end, color, xray);
    }

    public void drawTracer(Vec3 start, Vec3 end, int color, boolean xray) {
        World3DRenderer.drawTracer(camPos, start, end, color, xray);
    }

    public void drawOutlinedBox(AABB box, int color, boolean xray) {
        World3DRenderer.drawOutlinedBox(camPos, box, color, xray);
    }

    public void drawFilledBox(AABB box, int color, boolean xray) {
        World3DRenderer.drawFilledBox(camPos, box, color, xray);
    }

    public void drawSphereMesh(Vec3 center, double radius, int segments, int color, boolean xray) {
        World3DRenderer.drawSphereMesh(camPos, center, radius, segments, color, xray);
    }

    public void drawFilledSphere(Vec3 center, double radius, int segments, int color, boolean xray) {
        World3DRenderer.drawFilledSphere(camPos, center, radius, segments, color, xray);
    }

    public void drawCircleXZ(Vec3 center, double radius, int segments, int color, boolean xray) {
        World3DRenderer.drawCircleXZ(camPos, center, radius, segments, color, xray);
    }

    public void drawFilledCircleXZ(Vec3 center, double radius, int segments, int color, boolean xray) {
        World3DRenderer.drawFilledCircleXZ(camPos, center, radius, segments, color, xray);
    }

    public void drawCylinder(Vec3 base, double radius, double height, int segments, int color, boolean xray) {
        World3DRenderer.drawCylinder(camPos, base, radius, height, segments, color, xray);
    }

    /**
     * Note the argument order differs from the other shapes here: color comes before width and
     * height.
     */
    public void drawBeaconBeam(Vec3 base, int color, float width, double height, boolean xray) {
        World3DRenderer.drawBeaconBeam(camPos, base, color, width, height, xray);
    }

    public void drawDiamond(Vec3 center, double size, int color, boolean xray) {
        World3DRenderer.drawDiamond(camPos, center, size, color, xray);
    }

    public void drawCross(Vec3 center, double size, int color, boolean xray) {
        World3DRenderer.drawCross(camPos, center, size, color, xray);
    }

    public void drawArrow(Vec3 from, Vec3 to, int color, float headSize, boolean xray) {
        World3DRenderer.drawArrow(camPos, from, to, color, headSize, xray);
    }

    /**
     * The points array is handed over as is. Any handling of short or null arrays is up to
     * World3DRenderer.
     */
    public void drawPath(Vec3[] points, int color, boolean xray) {
        World3DRenderer.drawPath(camPos, points, color, xray);
    }

    public void drawGradientLine(Vec3 start, Vec3 end, int startColor, int endColor, boolean xray) {
        World3DRenderer.drawGradientLine(camPos, start, end, startColor, endColor, xray);
    }

    // === Block helpers ===

    public void drawBlockHighlight(BlockPos pos, int fillColor, int outlineColor, boolean xray) {
        // Takes a BlockPos rather than a box, with separate fill and outline colors.
        World3DRenderer.drawBlockHighlight(camPos, pos, fillColor, outlineColor, xray);
    }

    public void drawText3D(Vec3 pos, String text, int color, boolean xray) {
        World3DRenderer.drawText3D(camPos, pos, text, color, xray);
    }

    // === Entity helpers ===

    public void drawEntityESP(Entity entity, int color, boolean xray) {
        // Entity helpers differ from raw geometry in also passing tickDelta.
        World3DRenderer.drawEntityESP(camPos, entity, color, tickDelta, xray);
    }

    /**
     * Same as the three-argument form, plus a line half-width value forwarded unchanged.
     */
    public void drawEntityESP(Entity entity, int color, boolean xray, float lineHW) {
        World3DRenderer.drawEntityESP(camPos, entity, color, tickDelta, xray, lineHW);
    }

    /**
     * Overload chosen by a second int: two colors select the fill-plus-outline variant instead of
     * the line-width one.
     */
    public void drawEntityESP(Entity entity, int fillColor, int outlineColor, boolean xray) {
        World3DRenderer.drawEntityESP(camPos, entity, fillColor, outlineColor, tickDelta, xray);
    }

    /**
     * The expand amount and layer count are passed through without checks, so a layers value of
     * zero or below reaches World3DRenderer unchanged.
     */
    public void drawEntityGlow(Entity entity, int color, boolean xray, float expand, int layers) {
        World3DRenderer.drawEntityGlow(camPos, entity, color, tickDelta, xray, expand, layers);
    }

    public void drawEntityTracer(Entity entity, int color, boolean xray) {
        World3DRenderer.drawEntityTracer(camPos, entity, color, tickDelta, xray);
    }

    public void drawEntityTracer(Entity entity, int color, boolean xray, float lineHW) {
        World3DRenderer.drawEntityTracer(camPos, entity, color, tickDelta, xray, lineHW);
    }

    /**
     * Adds a tracerMode int on top of the line-width overload. Its values are interpreted entirely
     * by World3DRenderer.
     */
    public void drawEntityTracer(Entity entity, int color, boolean xray, float lineHW, int tracerMode) {
        World3DRenderer.drawEntityTracer(camPos, entity, color, tickDelta, xray, lineHW, tracerMode);
    }
    public void drawEntityLabel(Entity entity, String text, int color, boolean xray) {
        World3DRenderer.drawEntityLabel(camPos, entity, text, color, tickDelta, xray);
    }

    /** Multi-line variant of {@link #drawEntityLabel}. */
    public void drawEntityLabels(Entity entity, String[] lines, int color, boolean xray) {
        World3DRenderer.drawEntityLabels(camPos, entity, lines, color, tickDelta, xray);
    }

    /**
     * Vanilla-style nametag for the entity. See
     * {@link World3DRenderer#drawVanillaEntityLabel}.
     */
    public void drawVanillaEntityLabel(Entity entity, String text, int color) {
        // Uses the stored Camera, not camPos, so this path can read more than the position. It
        // still passes tickDelta for the entity's position.
        World3DRenderer.drawVanillaEntityLabel(camera, entity, text, color, tickDelta);
    }

    /** Multi-line variant of {@link #drawVanillaEntityLabel}. */
    public void drawVanillaEntityLabels(Entity entity, String[] lines, int color) {
        World3DRenderer.drawVanillaEntityLabels(camera, entity, lines, color, tickDelta);
    }

    /** Vanilla-style 3D text at a fixed world position. */
    public void drawVanillaText3D(Vec3 pos, String text, int color) {
        // A fixed world position needs no partial tick, so tickDelta is not passed.
        World3DRenderer.drawVanillaText3D(camera, pos, text, color);
    }

    /**
     * Size-controllable variant of {@link #drawVanillaText3D(Vec3, String, int)}.
     * @param fixedSize if true, the text is drawn at a constant apparent size
     *                  regardless of distance
     */
    public void drawVanillaText3D(Vec3 pos, String text, int color, boolean fixedSize) {
        World3DRenderer.drawVanillaText3D(camera, pos, text, color, fixedSize);
    }

    public void drawEntityRing(Entity entity, double radius, int segments, int color, boolean xray) {
        // The ring radius and segment count go through unvalidated, alongside tickDelta.
        World3DRenderer.drawEntityRing(camPos, entity, radius, segments, color, tickDelta, xray);
    }

    public void drawEntityFilledRing(Entity entity, double radius, int segments, int color, boolean xray) {
        World3DRenderer.drawEntityFilledRing(camPos, entity, radius, segments, color, tickDelta, xray);
    }

    public void drawEntityPillar(Entity entity, int color, double height, boolean xray) {
        World3DRenderer.drawEntityPillar(camPos, entity, color, height, tickDelta, xray);
    }

    /** Health bar for the entity. */
    public void drawEntityHealthBar(Entity entity, float health, float maxHealth, boolean xray) {
        // Health and maxHealth are forwarded as given. Any clamping or divide-by-zero handling for
        // a maxHealth of zero happens in World3DRenderer.
        World3DRenderer.drawEntityHealthBar(camPos, entity, health, maxHealth, tickDelta, xray);
    }

    // === Accessors ===

    public Vec3 camPos() { return camPos; }
    /**
     * Exposes the same Camera snapshot so code calling World3DRenderer directly can stay
     * consistent with this instance.
     */
    public Camera camera() { return camera; }
    /**
     * Returns the partial tick fixed at construction.
     */
    public float tickDelta() { return tickDelta; }
}
