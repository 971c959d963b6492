// Stand-in for Minecraft's BlockAndTintGetter (not the real interface): only what Bax calls.
package net.minecraft.world.level;

public interface BlockAndTintGetter {
}
