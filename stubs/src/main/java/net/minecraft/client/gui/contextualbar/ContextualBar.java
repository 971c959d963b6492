// Stand-in for Minecraft's ContextualBar (not the real interface): only what Bax calls.
package net.minecraft.client.gui.contextualbar;

public interface ContextualBar {
}
