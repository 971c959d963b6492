/*
 * Draws camera-facing text at world positions through a SubmitNodeCollector supplied by begin.
 * drawText3D does nothing until begin has been called, and again after flush clears the collector,
 * so calls belong between the two. drawEntityLabel and drawEntityLabels place text half a block
 * above the top of an entity's interpolated bounding box; drawEntityLabels stacks several lines
 * there.
 */
package brinerix.bax.utils.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class VanillaTextRenderer {
    private static final Minecraft client = Minecraft.getInstance();

    private static final int FULL_BRIGHT = 0xF000F0;
    private static final float NAMETAG_SCALE = 0.025f;
    /**
     * Fixed-size text uses 0.05 up to REFERENCE_DIST blocks away and then grows in proportion to
     * distance, so it keeps about the same on-screen size beyond 10 blocks.
     */
    private static final float FIXED_SCALE = 0.05f;
    private static final float REFERENCE_DIST = 10f;

    private static SubmitNodeCollector collector;
    private static CameraRenderState cameraRenderState;

    public static void begin(SubmitNodeCollector col, CameraRenderState crs) {
        collector = col;
        cameraRenderState = crs;
    }

    public static void drawText3D(Camera camera, Vec3 pos, String text, int color, boolean fixedSize) {
        if (collector == null || text == null || text.isEmpty()) return;

        Font font = client.font;
        if (font == null) return;

        // A colour with zero alpha is made opaque, so 0xFF0000 becomes 0xFFFF0000 and plain RGB
        // values can be passed; fully transparent text cannot be requested.
        if ((color >>> 24) == 0) color |= 0xFF000000;

        Vec3 camPos = camera.position();
        float dx = (float) (pos.x - camPos.x);
        float dy = (float) (pos.y - camPos.y);
        float dz = (float) (pos.z - camPos.z);

        float scale;
        if (fixedSize) {
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // At 30 blocks the scale is 0.05 × 3 = 0.15; at 4 blocks it stays 0.05.
            scale = FIXED_SCALE * (float) Math.max(dist / REFERENCE_DIST, 1.0);
        } else {
            scale = NAMETAG_SCALE;
        }

        // A fresh pose placed relative to the camera and turned by the camera rotation so the text
        // faces the viewer; Y is negated because text coordinates grow downward.
        PoseStack ps = new PoseStack();
        ps.translate(dx, dy, dz);
        ps.mulPose(camera.rotation());
        ps.scale(scale, -scale, scale);

        // Centres the text on pos both horizontally and vertically.
        float x = -font.width(text) / 2f;
        float y = -font.lineHeight / 2f;

        FormattedCharSequence sequence = Component.literal(text).getVisualOrderText();

        // Drawn with a shadow, see-through so walls do not hide it, and at full brightness.
        collector.submitText(ps, x, y, sequence,
                true, Font.DisplayMode.SEE_THROUGH, FULL_BRIGHT, color, 0, 0);
    }

    public static void drawEntityLabel(Camera camera, Entity entity, String text, int color, float tickDelta) {
        // The position is interpolated with tickDelta so the label follows the entity smoothly
        // between ticks.
        Vec3 pos = entity.getPosition(tickDelta).add(0, entity.getBbHeight() + 0.5, 0);
        drawText3D(camera, pos, text, color, true);
    }

    public static void drawEntityLabels(Camera camera, Entity entity, String[] lines, int color, float tickDelta) {
        if (lines == null || lines.length == 0) return;

        Vec3 basePos = entity.getPosition(tickDelta).add(0, entity.getBbHeight() + 0.5, 0);
        // The fixed-size text scale at the base position, as drawText3D works it out.
        float scale = FIXED_SCALE * (float) Math.max(camera.position().distanceTo(basePos) / REFERENCE_DIST, 1.0);

        for (int i = 0; i < lines.length; i++) {
            if (lines[i] == null || lines[i].isEmpty()) continue;

            // Lines stack upward so the last line sits at the base position. Each step is 12 text
            // units at that scale: 0.6 blocks up to 10 blocks away, 1.8 blocks at 30. Skipped null
            // or empty lines still keep their slot.
            float yOffset = (lines.length - 1 - i) * 12.0f * scale;
            Vec3 pos = basePos.add(0, yOffset, 0);

            drawText3D(camera, pos, lines[i], color, true);
        }
    }

    public static void flush() {
        collector = null;
        cameraRenderState = null;
    }
}
