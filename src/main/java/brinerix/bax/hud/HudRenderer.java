package brinerix.bax.hud;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import brinerix.bax.event.HandleEvent;
import brinerix.bax.event.types.HudRenderEvent;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.McClient;

/**
 * Central event handler that draws all HUD elements each frame.
 *
 * <p>Elements register themselves with {@link HudElementRegistry} in their
 * constructors. This class simply iterates the registry and delegates to each
 * auto-rendered element.
 */
@BaxModule("HUD Renderer")
public class HudRenderer {

    /**
     * Runs every frame and draws registered elements in registry order, so later ones paint over
     * earlier ones.
     */
    @HandleEvent
    public void onHudRender(HudRenderEvent event) {
        // Follows the vanilla hidden-HUD toggle, so auto-rendered elements hide with it.
        if (McClient.mc().gui.hud.isHidden()) return;
        // The HUD editor draws its own previews, and drawing the live HUD as well would double
        // every element.
        if (HudEditorScreen.isOpen) return;

        GuiGraphicsExtractor context = event.getContext();
        int w = McClient.scaledWidth();
        int h = McClient.scaledHeight();

        // Uses the scaled GUI size, the same space anchors and positions are stored in.
        for (HudElement element : HudElementRegistry.getElements()) {
            if (element.isAutoRendered()) {
                element.renderHud(context, w, h);
            }
        }
    }
}
