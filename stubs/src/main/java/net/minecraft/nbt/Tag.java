// Stand-in for Minecraft's NBT Tag (not the real interface): a value whose toString is its SNBT text.
package net.minecraft.nbt;

public interface Tag {
}
