// Stand-in for Minecraft's IntTag (not the real record): an int value.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
