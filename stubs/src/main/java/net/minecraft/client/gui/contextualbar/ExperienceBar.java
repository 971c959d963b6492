// Stand-in for Minecraft's ExperienceBar (not the real class): only what Bax calls.
package net.minecraft.client.gui.contextualbar;

public class ExperienceBar implements ContextualBar {
}
