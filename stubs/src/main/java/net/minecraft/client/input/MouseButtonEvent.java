// Stand-in for Minecraft's MouseButtonEvent (not the real class): only what Bax calls.
package net.minecraft.client.input;

/** A mouse button event at GUI coordinates; button 0 is the left one. */
public record MouseButtonEvent(double x, double y, int button) {
}
