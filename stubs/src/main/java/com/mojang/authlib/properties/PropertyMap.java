// Stand-in for authlib's PropertyMap (not the real class): a profile's properties, several per name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PropertyMap {
    private final Map<String, List<Property>> properties = new LinkedHashMap<>();

    /** The properties under the name; empty when there are none. */
    public Collection<Property> get(String name) {
        return properties.getOrDefault(name, List.of());
    }

    public boolean put(String name, Property property) {
        return properties.computeIfAbsent(name, k -> new ArrayList<>()).add(property);
    }

    public Collection<Property> values() {
        return properties.values().stream().flatMap(List::stream).toList();
    }
}
