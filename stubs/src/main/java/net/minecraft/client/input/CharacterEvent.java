// Stand-in for Minecraft's CharacterEvent (not the real class): only what Bax calls.
package net.minecraft.client.input;

/** A typed character as a Unicode code point. */
public record CharacterEvent(int codepoint) {
}
