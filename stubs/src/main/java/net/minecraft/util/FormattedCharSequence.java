// Stand-in for Minecraft's FormattedCharSequence (not the real interface): text laid out for drawing (drawing does nothing here).
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = new FormattedCharSequence() {};
}
