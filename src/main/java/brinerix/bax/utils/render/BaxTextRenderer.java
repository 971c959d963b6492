package brinerix.bax.utils.render;

import net.minecraft.world.phys.Vec3;

/**
 * GPU text rendering API. Emits glyph quads into BaxTextBuffer for batched
 * SDF text rendering. Call BaxTextRendererGL.flush() each frame.
 *
 * World text: billboarded via camera right/up, drawn in 3D world.
 * Screen text: drawn in orthographic coordinates.
 */
public class BaxTextRenderer {

    // ===================== WORLD TEXT =====================

    /**
     * Render text at a 3D world position. Text always faces the camera.
     * @param worldPos world position of text center
     * @param camPos camera position
     * @param text string to render
     * @param color ARGB color
     * @param scale text scale
     * @param xray true for XRay pass, false for depth pass
     */
    public static void drawText3D(Vec3 worldPos, Vec3 camPos, String text, int color,
                                  float scale, boolean xray) {
        BaxFontAtlas atlas = BaxFontAtlas.INSTANCE;
        // Nothing is queued without a loaded atlas, because glyph metrics come from it.
        if (!atlas.isLoaded()) return;
        if (text == null || text.isEmpty()) return;

        // Compute text width for centering
        float textWidth = atlas.getTextWidth(text) * scale;
        // Glyph metrics are in em units, and scale converts them straight to world units. Text 4
        // em wide at scale 0.5 spans 2 units, so drawing starts at -1 along the right vector.
        float startX = -textWidth * 0.5f;

        // Get camera basis vectors
        float rx = BaxVulkanRenderer.getCamRightX();
        // The basis is read at call time, so the quad faces the orientation BaxVulkanRenderer
        // holds now, not at flush.
        float ry = BaxVulkanRenderer.getCamRightY();
        float rz = BaxVulkanRenderer.getCamRightZ();
        float ux = BaxVulkanRenderer.getCamUpX();
        float uy = BaxVulkanRenderer.getCamUpY();
        float uz = BaxVulkanRenderer.getCamUpZ();

        // Position relative to camera
        float cx = (float)(worldPos.x - camPos.x);
        // Subtracting in double before the float cast keeps precision far from the world origin.
        float cy = (float)(worldPos.y - camPos.y);
        float cz = (float)(worldPos.z - camPos.z);

        // Per the javadoc, bucket 1 is the xray pass and 0 the depth pass; drawText2D uses 2.
        // These must match the passes drawn in BaxTextRendererGL.flush.
        int bucket = xray ? 1 : 0;

        float cursorX = startX;
        int atlasW = atlas.getAtlasWidth();
        int atlasH = atlas.getAtlasHeight();

        for (int i = 0; i < text.length(); i++) {
            // charAt yields UTF-16 units, so a character outside the BMP is looked up as two
            // separate surrogates.
            int cp = text.charAt(i);
            BaxFontAtlas.Glyph g = atlas.getGlyph(cp);
            if (g == null) {
                // A missing glyph falls back to '?'. If that is missing too, the cursor advances
                // half an em.
                g = atlas.getGlyph('?');
                if (g == null) {
                    cursorX += 0.5f * scale; // space fallback
                    continue;
                }
            }

            // Skip zero-size glyphs (spaces)
            if (g.planeLeft() != 0 || g.planeRight() != 0 ||
                g.atlasLeft() != 0 || g.atlasRight() != 0) {

                // Compute glyph quad corners in billboard space
                float gl = cursorX + g.planeLeft() * scale;
                float gr = cursorX + g.planeRight() * scale;
                // No vertical offset is applied: plane bottom and top are added along the up
                // vector as they are.
                float gb = g.planeBottom() * scale;
                float gt = g.planeTop() * scale;

                // Four corners in world space (BL, BR, TR, TL)
                float x0 = cx + gl * rx + gb * ux;
                float y0 = cy + gl * ry + gb * uy;
                float z0 = cz + gl * rz + gb * uz;

                float x1 = cx + gr * rx + gb * ux;
                float y1 = cy + gr * ry + gb * uy;
                float z1 = cz + gr * rz + gb * uz;

                float x2 = cx + gr * rx + gt * ux;
                float y2 = cy + gr * ry + gt * uy;
                float z2 = cz + gr * rz + gt * uz;

                float x3 = cx + gl * rx + gt * ux;
                float y3 = cy + gl * ry + gt * uy;
                float z3 = cz + gl * rz + gt * uz;

                // UV coordinates (normalized from atlas pixel coords)
                float u0 = g.atlasLeft() / atlasW;
                // V is one minus the atlas Y over the atlas height, so atlas rows are flipped
                // relative to V.
                float v0 = 1.0f - (g.atlasBottom() / atlasH);
                float u1 = g.atlasRight() / atlasW;
                float v1 = 1.0f - (g.atlasTop() / atlasH);

                BaxTextBuffer.INSTANCE.addGlyph(bucket,
                    x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3,
                    color, u0, v0, u1, v1);
            }

            // The advance applies even when the quad was skipped, so spaces still move the cursor.
            cursorX += g.advance() * scale;
        }
    }

    // ===================== SCREEN TEXT =====================

    /**
     * Render text in screen-space orthographic coordinates (top-left origin).
     * @param x screen X position (left edge)
     * @param y screen Y position (top of the text, at the ascender line)
     * @param text string to render
     * @param color ARGB color
     * @param scale text scale (multiplied by 16 to get pixels per em)
     */
    public static void drawText2D(float x, float y, String text, int color, float scale) {
        BaxFontAtlas atlas = BaxFontAtlas.INSTANCE;
        if (!atlas.isLoaded()) return;
        if (text == null || text.isEmpty()) return;

        // Glyph metrics are in em units; convert them to screen pixels.
        float pixelScale = scale * 16.0f;

        int atlasW = atlas.getAtlasWidth();
        int atlasH = atlas.getAtlasHeight();

        float cursorX = x;
        for (int i = 0; i < text.length(); i++) {
            int cp = text.charAt(i);
            BaxFontAtlas.Glyph g = atlas.getGlyph(cp);
            if (g == null) {
                g = atlas.getGlyph('?');
                if (g == null) {
                    cursorX += 0.5f * pixelScale;
                    continue;
                }
            }

            if (g.planeLeft() != 0 || g.planeRight() != 0 ||
                g.atlasLeft() != 0 || g.atlasRight() != 0) {

                // Screen coordinates: Y down, X right. Screen position (x, y) is the
                // ascender line of the text.
                float gl = cursorX + g.planeLeft() * pixelScale;
                float gr = cursorX + g.planeRight() * pixelScale;
                // planeBottom/planeTop are in em units with Y up. Flip to screen.
                float gt = y - g.planeTop() * pixelScale + atlas.getAscender() * pixelScale;
                float gb = y - g.planeBottom() * pixelScale + atlas.getAscender() * pixelScale;

                float z = 0; // Z handled by ortho

                float u0 = g.atlasLeft() / atlasW;
                float v0 = 1.0f - (g.atlasBottom() / atlasH);
                float u1 = g.atlasRight() / atlasW;
                float v1 = 1.0f - (g.atlasTop() / atlasH);

                // The corners follow the same BL, BR, TR, TL order as world text. With Y pointing
                // down, the bottom edge here has the larger Y.
                BaxTextBuffer.INSTANCE.addGlyph(2,
                    gl, gb, z, gr, gb, z, gr, gt, z, gl, gt, z,
                    color, u0, v0, u1, v1);
            }

            cursorX += g.advance() * pixelScale;
        }
    }

    /**
     * Draw text horizontally centered at x — convenience for tooltips, labels.
     */
    public static void drawText2DCentered(float x, float y, String text, int color, float scale) {
        float pixelScale = scale * 16.0f;
        float width = BaxFontAtlas.INSTANCE.getTextWidth(text) * pixelScale;
        drawText2D(x - width * 0.5f, y, text, color, scale);
    }

    /**
     * Get the pixel width of a text string at the given scale
     * (same semantics as {@link #drawText2D}).
     */
    public static float getTextWidth(String text, float scale) {
        return BaxFontAtlas.INSTANCE.getTextWidth(text) * scale * 16.0f;
    }

    /**
     * Get the line height at the given scale (pixels, matching {@link #drawText2D}).
     */
    public static float getLineHeight(float scale) {
        return BaxFontAtlas.INSTANCE.getLineHeight() * scale * 16.0f;
    }
}
