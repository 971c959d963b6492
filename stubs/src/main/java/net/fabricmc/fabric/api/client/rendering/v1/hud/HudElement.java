// Stand-in for Fabric API's HudElement (not the real library): one HUD layer.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface HudElement {
    void render(GuiGraphicsExtractor context, DeltaTracker tickCounter);
}
