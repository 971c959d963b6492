// Stand-in for Minecraft's KeyEvent (not the real class): only what Bax calls.
package net.minecraft.client.input;

/** A key press or release: GLFW key code, scancode and modifier bits. */
public record KeyEvent(int key, int scancode, int modifiers) {
}
