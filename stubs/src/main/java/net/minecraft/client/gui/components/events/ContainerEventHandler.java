// Stand-in for Minecraft's ContainerEventHandler (not the real interface): only what Bax calls.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/** Input entry points of a screen; each returns true when the event was handled. */
public interface ContainerEventHandler {
    /**
     * Always false; Minecraft's defaults pass events on to child widgets.
     */
    default boolean keyPressed(KeyEvent event) { return false; }

    default boolean keyReleased(KeyEvent event) { return false; }

    default boolean charTyped(CharacterEvent event) { return false; }

    default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return false; }

    default boolean mouseReleased(MouseButtonEvent event) { return false; }

    default boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) { return false; }

    default boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { return false; }
}
