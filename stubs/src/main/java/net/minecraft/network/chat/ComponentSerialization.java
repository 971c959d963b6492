// Stand-in for Minecraft's ComponentSerialization (not the real class): the JSON form of a component.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

public final class ComponentSerialization {
    /** {"text", "color": "#RRGGBB", "extra": [...]}; a bare string reads as literal text. */
    public static final Codec<Component> CODEC = Codec.of(ComponentSerialization::write, ComponentSerialization::read);

    private ComponentSerialization() {}

    private static JsonElement write(Component component) {
        JsonObject json = new JsonObject();
        json.addProperty("text", component instanceof MutableComponent m ? m.text() : component.getString());
        if (component.getStyle().getColor() != null) json.addProperty("color", component.getStyle().getColor().serialize());
        if (!component.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sibling : component.getSiblings()) extra.add(write(sibling));
            json.add("extra", extra);
        }
        return json;
    }

    private static Component read(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        // A JSON array, which the game reads as a list of components, fails here.
        JsonObject obj = json.getAsJsonObject();
        MutableComponent component = Component.literal(obj.get("text").getAsString());
        // The colour is read as hex after its first character, so names such as "red", which the
        // game accepts, are misread.
        if (obj.has("color")) component.setStyle(Style.EMPTY.withColor(Integer.parseInt(obj.get("color").getAsString().substring(1), 16)));
        if (obj.has("extra")) for (JsonElement sibling : obj.getAsJsonArray("extra")) component.append(read(sibling));
        return component;
    }
}
