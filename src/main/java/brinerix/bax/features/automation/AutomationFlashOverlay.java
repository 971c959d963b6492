/*
 * Draws two HUD effects on each render event. The first is a full-screen colour fill requested
 * through the static flash call. The second is the name from AutomationExecutionLog in the
 * lower-left corner, fading with its opacity. All flash state is static and shared, so a flash
 * requested from anywhere is drawn by the instance that handles the render event.
 */
package brinerix.bax.features.automation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import brinerix.bax.event.HandleEvent;
import brinerix.bax.event.types.HudRenderEvent;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.McClient;

@BaxModule("Flash Overlay")
public class AutomationFlashOverlay {
    private static long flashEndTime = 0;
    private static int flashColor = 0;
    private static boolean active = false;

    public static void flash(String argbHex, int durationMs) {
        try {
            // Parsed as unsigned so values with the high alpha bit set do not overflow
            long c = Long.parseUnsignedLong(argbHex, 16);
            // Only the low 32 bits are read, as AARRGGBB; for example 80FF0000 gives alpha 0x80
            // and red 0xFF. A six-digit string leaves alpha at zero, which draws a fully
            // transparent fill.
            int a = (int) ((c >> 24) & 0xFF);
            int r = (int) ((c >> 16) & 0xFF);
            int g = (int) ((c >> 8) & 0xFF);
            int b = (int) (c & 0xFF);

            // Fill expects 0xAARRGGBB format
            flashColor = (a << 24) | (r << 16) | (g << 8) | b;
        } catch (Exception e) {
            flashColor = 0x99FF4D4D; // Default fallback
        }

        long newEnd = System.currentTimeMillis() + durationMs;
        // Overlapping flashes can extend the end time but never shorten it, while the colour is
        // always replaced by the newest request.
        flashEndTime = Math.max(flashEndTime, newEnd);
        active = true;
    }

    @HandleEvent
    public void onHudRender(HudRenderEvent event) {
        GuiGraphicsExtractor ctx = event.getContext();

        if (active) {
            if (System.currentTimeMillis() >= flashEndTime) {
                active = false;
            } else {
                int w = McClient.scaledWidth();
                int h = McClient.scaledHeight();
                ctx.fill(0, 0, w, h, flashColor);
            }
        }

        String execText = AutomationExecutionLog.getDisplayText();
        if (!execText.isEmpty()) {
            float opacity = AutomationExecutionLog.getOpacity();
            // Text alpha peaks at 200 out of 255; at opacity 0.5 it is 100.
            int alpha = (int) (opacity * 200) & 0xFF;
            int textCol = (alpha << 24) | 0x8BE9FD;
            int textY = McClient.scaledHeight();
            ctx.text(Minecraft.getInstance().font, ">> " + execText, 4, textY - 14, textCol, true);
        }
    }
}
