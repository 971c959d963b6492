// Stand-in for Minecraft's Registry (not the real interface): a small map of values keyed by Identifier.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        return value;
    }

    /** The value's id, or null when it isn't registered. */
    public Identifier getKey(T value) {
        return byValue.get(value);
    }

    /** The value registered under the id, or null. */
    public T getValue(Identifier id) {
        // Null here; Minecraft's defaulted registries, such as items, return their default
        // instead.
        return byId.get(id);
    }

    /** The value registered under the id, or empty. */
    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }
}
