/*
 * Loads a font atlas from bundled resources: glyph metrics and layout parameters from a JSON
 * document, and pixel data from a PNG whose first channel is expanded to RGBA. initMetadata parses
 * the JSON without GPU calls. init adds an OpenGL texture upload on the calling thread, and
 * loadAtlasPixels produces the same RGBA bytes for a caller that uploads them itself. The shared
 * INSTANCE holds the glyph map and metrics, and metadataLoaded and glReady make each stage run
 * once until dispose clears them.
 */
package brinerix.bax.utils.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaxFontAtlas {
    public static final BaxFontAtlas INSTANCE = new BaxFontAtlas();

    private static final Logger LOGGER = LoggerFactory.getLogger("Bax");

    // OpenGL
    private int glTextureId = -1;

    // Shared: parsed glyph data
    private final Map<Integer, Glyph> glyphs = new HashMap<>();
    private float lineHeight;
    private float ascender;
    private float descender;
    private float emSize;
    private float sdfRange;
    private int atlasWidth;
    private int atlasHeight;

    private boolean metadataLoaded = false;
    private boolean glReady = false;

    /**
     * Plane bounds and atlas bounds are copied from the JSON's planeBounds and atlasBounds
     * objects; a glyph without either object keeps 0 for all four of those values, leaving only
     * its advance.
     */
    public record Glyph(
            int unicode,
            float advance,
            float planeLeft, float planeBottom, float planeRight, float planeTop,
            float atlasLeft, float atlasBottom, float atlasRight, float atlasTop
    ) {}

    public boolean isLoaded() { return metadataLoaded; }

    /**
     * Parse glyph metadata from JSON. GL-safe (no GPU calls).
     * Call early for text layout.
     */
    public void initMetadata() {
        // Returns at once after a successful parse; on failure the flag stays false and the next
        // call parses again, with repeated code points overwriting their map entries.
        if (metadataLoaded) return;
        try {
            loadJson();
            metadataLoaded = true;
        } catch (Exception e) {
            LOGGER.error("font metadata load fail", e);
        }
    }

    /**
     * Full GPU init: metadata + OpenGL texture upload. Must be called from GL thread.
     */
    public void init() {
        // Metadata comes first, and the texture is made only if it succeeded; glReady stops a
        // second texture, and a failed upload leaves glReady false so the next init retries.
        initMetadata();
        if (!metadataLoaded) return;
        if (glReady) return;
        try {
            loadTexture();
            glReady = true;
        } catch (Exception e) {
            LOGGER.error("font gl texture load fail", e);
        }
    }

    /**
     * Load atlas pixel data as RGBA ByteBuffer for texture creation.
     * Caller is responsible for GPU upload.
     * Returns null on failure.
     */
    public ByteBuffer loadAtlasPixels() {
        try (InputStream is = getClass().getResourceAsStream("/bax_internal/jetbrains_mono.png")) {
            if (is == null) throw new RuntimeException("Font PNG not found");
            BufferedImage img = ImageIO.read(is);
            int w = img.getWidth(), h = img.getHeight();
            Raster raster = img.getRaster();

            // A direct buffer of 4 bytes per pixel, since LWJGL needs native memory; a 512 by 512
            // image needs 1,048,576 bytes.
            ByteBuffer buf = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Only band 0 is read; its value fills red, green and blue, and alpha is set
                    // to 255, so a sample of 200 becomes 200, 200, 200, 255.
                    int v = raster.getSample(x, y, 0);
                    byte b = (byte) v;
                    buf.put(b); buf.put(b); buf.put(b); buf.put((byte) 0xFF);
                }
            }
            // Flip sets the limit to the bytes written and the position to 0, so the consumer
            // reads from the start.
            buf.flip();
            return buf;
        } catch (Exception e) {
            LOGGER.error("font pixels load fail", e);
            return null;
        }
    }

    private void loadJson() throws Exception {
        try (InputStream is = getClass().getResourceAsStream("/bax_internal/jetbrains_mono.dat")) {
            if (is == null) throw new RuntimeException("Font JSON not found in resources");
            JsonObject root = JsonParser.parseReader(new InputStreamReader(is)).getAsJsonObject();

            JsonObject atlas = root.getAsJsonObject("atlas");
            // A missing key makes get return null and the getAs call throw, which aborts the parse
            // and is logged by initMetadata.
            sdfRange = atlas.get("distanceRange").getAsFloat();
            atlasWidth = atlas.get("width").getAsInt();
            atlasHeight = atlas.get("height").getAsInt();

            JsonObject metrics = root.getAsJsonObject("metrics");
            emSize = metrics.get("emSize").getAsFloat();
            lineHeight = metrics.get("lineHeight").getAsFloat();
            ascender = metrics.get("ascender").getAsFloat();
            descender = metrics.get("descender").getAsFloat();

            JsonArray glyphArray = root.getAsJsonArray("glyphs");
            for (JsonElement elem : glyphArray) {
                JsonObject g = elem.getAsJsonObject();
                int unicode = g.get("unicode").getAsInt();
                float advance = g.get("advance").getAsFloat();

                float pl = 0, pb = 0, pr = 0, pt = 0;
                float al = 0, ab = 0, ar = 0, at = 0;

                if (g.has("planeBounds")) {
                    JsonObject planeBounds = g.getAsJsonObject("planeBounds");
                    pl = planeBounds.get("left").getAsFloat();
                    pb = planeBounds.get("bottom").getAsFloat();
                    pr = planeBounds.get("right").getAsFloat();
                    pt = planeBounds.get("top").getAsFloat();
                }
                if (g.has("atlasBounds")) {
                    JsonObject atlasBounds = g.getAsJsonObject("atlasBounds");
                    al = atlasBounds.get("left").getAsFloat();
                    ab = atlasBounds.get("bottom").getAsFloat();
                    ar = atlasBounds.get("right").getAsFloat();
                    at = atlasBounds.get("top").getAsFloat();
                }

                // A repeated unicode value replaces the earlier glyph.
                glyphs.put(unicode, new Glyph(unicode, advance, pl, pb, pr, pt, al, ab, ar, at));
            }
        }
    }

    private void loadTexture() throws Exception {
        try (InputStream is = getClass().getResourceAsStream("/bax_internal/jetbrains_mono.png")) {
            if (is == null) throw new RuntimeException("Font PNG not found in resources");
            BufferedImage img = ImageIO.read(is);
            int w = img.getWidth(), h = img.getHeight();
            Raster raster = img.getRaster();

            ByteBuffer buf = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int v = raster.getSample(x, y, 0);
                    byte b = (byte) v;
                    buf.put(b); buf.put(b); buf.put(b); buf.put((byte) 0xFF);
                }
            }
            buf.flip();

            glTextureId = GL30.glGenTextures();
            // Unpack state is reset so rows are read tightly packed from the start; an alignment
            // of 4 always fits because each row is w * 4 bytes.
            GL30.glPixelStorei(GL30.GL_UNPACK_ROW_LENGTH, 0);
            GL30.glPixelStorei(GL30.GL_UNPACK_SKIP_ROWS, 0);
            GL30.glPixelStorei(GL30.GL_UNPACK_SKIP_PIXELS, 0);
            GL30.glPixelStorei(GL30.GL_UNPACK_ALIGNMENT, 4);
            GL30.glBindTexture(GL30.GL_TEXTURE_2D, glTextureId);
            GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_MIN_FILTER, GL30.GL_LINEAR);
            GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_MAG_FILTER, GL30.GL_LINEAR);
            // Clamping keeps samples near the atlas edge from wrapping to the opposite side.
            GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_WRAP_S, GL30.GL_CLAMP_TO_EDGE);
            GL30.glTexParameteri(GL30.GL_TEXTURE_2D, GL30.GL_TEXTURE_WRAP_T, GL30.GL_CLAMP_TO_EDGE);
            GL30.glTexImage2D(GL30.GL_TEXTURE_2D, 0, GL30.GL_RGBA8, w, h, 0, GL30.GL_RGBA, GL30.GL_UNSIGNED_BYTE, buf);
            GL30.glBindTexture(GL30.GL_TEXTURE_2D, 0);
        }
    }

    /**
     * Returns null for code points the atlas does not contain.
     */
    public Glyph getGlyph(int codePoint) { return glyphs.get(codePoint); }
    /**
     * Holds -1 before init uploads the texture and after dispose.
     */
    public int getGlTextureId()   { return glTextureId; }
    public float getLineHeight()  { return lineHeight; }
    public float getAscender()    { return ascender; }
    public float getSdfRange()    { return sdfRange; }
    public int getAtlasWidth()    { return atlasWidth; }
    public int getAtlasHeight()   { return atlasHeight; }

    /**
     * Sums advances per UTF-16 char; chars with no glyph add nothing, so an empty string gives 0
     * and two glyphs of advance 0.6 give 1.2.
     */
    public float getTextWidth(String text) {
        float width = 0;
        for (int i = 0; i < text.length(); i++) {
            Glyph g = glyphs.get((int) text.charAt(i));
            if (g != null) width += g.advance;
        }
        return width;
    }

    /**
     * Deletes the texture only when its id is positive, so it must run on the GL thread when a
     * texture exists; the glyph map and metrics are kept, and the cleared flags make the next
     * initMetadata parse again over them.
     */
    public void dispose() {
        if (glTextureId > 0) {
            GL30.glDeleteTextures(glTextureId);
            glTextureId = -1;
        }
        metadataLoaded = false;
        glReady = false;
    }
}
