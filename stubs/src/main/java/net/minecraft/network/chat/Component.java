// Stand-in for Minecraft's Component (not the real interface): literal text with a style and siblings.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    default FormattedCharSequence getVisualOrderText() {
        // Always empty here, unlike Minecraft.
        return FormattedCharSequence.EMPTY;
    }
}
