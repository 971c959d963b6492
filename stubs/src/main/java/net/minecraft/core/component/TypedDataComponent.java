// Stand-in for Minecraft's TypedDataComponent (not the real record): a component kind with its value.
package net.minecraft.core.component;

public record TypedDataComponent<T>(DataComponentType<T> type, T value) {
}
