// Stand-in for Fabric API's HudElementRegistry (not the real library): the HUD layers, which Main renders each frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final List<HudElement> ELEMENTS = new CopyOnWriteArrayList<>();

    /**
     * The id is ignored; Fabric keys each layer by it.
     */
    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.add(element);
    }

    /** Host: renders every layer in order, as the game's HUD pass does. */
    public static void render(GuiGraphicsExtractor context, DeltaTracker tickCounter) {
        for (HudElement e : ELEMENTS) e.render(context, tickCounter);
    }
}
