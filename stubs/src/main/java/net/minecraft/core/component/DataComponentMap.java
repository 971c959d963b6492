// Stand-in for Minecraft's DataComponentMap (not the real interface): an item's components, in order.
package net.minecraft.core.component;

public interface DataComponentMap extends Iterable<TypedDataComponent<?>> {
}
