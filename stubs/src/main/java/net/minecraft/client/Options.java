// Stand-in for Minecraft's Options (not the real class): the key list.
package net.minecraft.client;

public class Options {
    /**
     * This stays empty; the game fills it with every binding.
     */
    public KeyMapping[] keyMappings = new KeyMapping[0];
}
