// Stand-in for Minecraft's ToastManager (not the real class): only what Bax calls.
package net.minecraft.client.gui.components.toasts;

/** Shows toasts in the corner of the screen. */
public class ToastManager {
}
