// Stand-in for Minecraft's CompoundTag (not the real class): named tags, with a JSON form for the item codec.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

/**
 * Unlike the game's CompoundTag, only compound, string and int tags exist here, so every JSON
 * number reads back as an IntTag.
 */
public final class CompoundTag implements Tag {
    /** Compounds as JSON objects, strings as strings, ints as numbers. */
    public static final Codec<CompoundTag> CODEC = Codec.of(CompoundTag::toJson, json -> (CompoundTag) fromJson(json));

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Set<String> keySet() {
        return tags.keySet();
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void putString(String key, String value) {
        put(key, new StringTag(value));
    }

    public void putInt(String key, int value) {
        put(key, new IntTag(value));
    }

    /** The text under the key, or the fallback when it is missing or not text. */
    public String getStringOr(String key, String fallback) {
        return tags.get(key) instanceof StringTag s ? s.value() : fallback;
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.put(k, v instanceof CompoundTag c ? c.copy() : v));
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Keys go out bare, where the game's SNBT writer quotes keys holding spaces or quotes.
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }

    private static JsonElement toJson(Tag tag) {
        if (tag instanceof StringTag s) return new JsonPrimitive(s.value());
        if (tag instanceof IntTag i) return new JsonPrimitive(i.value());
        JsonObject json = new JsonObject();
        ((CompoundTag) tag).tags.forEach((k, v) -> json.add(k, toJson(v)));
        return json;
    }

    private static Tag fromJson(JsonElement json) {
        if (json.isJsonObject()) {
            CompoundTag tag = new CompoundTag();
            json.getAsJsonObject().entrySet().forEach(e -> tag.put(e.getKey(), fromJson(e.getValue())));
            return tag;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        return p.isNumber() ? new IntTag(p.getAsInt()) : new StringTag(p.getAsString());
    }
}
