// Stand-in for Minecraft's FormattedText (not the real interface): styled text walked piece by piece.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /** Calls the consumer with each piece of text and its style until it returns a value. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    /** All the text, concatenated, without styling. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit((style, text) -> {
            sb.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return sb.toString();
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
