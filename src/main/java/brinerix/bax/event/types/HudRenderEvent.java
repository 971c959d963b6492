/*
 * Hands HUD handlers the graphics context that the HUD layer received for this frame, unchanged,
 * so all of them draw through it.
 */
package brinerix.bax.event.types;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import brinerix.bax.event.BaxEvent;

/** Posted every frame from the HUD layer. */
public class HudRenderEvent extends BaxEvent {
    private final GuiGraphicsExtractor context;

    public HudRenderEvent(GuiGraphicsExtractor context) {
        this.context = context;
    }

    public GuiGraphicsExtractor getContext() {
        return context;
    }
}
