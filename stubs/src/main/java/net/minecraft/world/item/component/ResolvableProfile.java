// Stand-in for Minecraft's ResolvableProfile (not the real class): a head's player profile.
package net.minecraft.world.item.component;

import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.serialization.Codec;

public final class ResolvableProfile {
    /** {"id", "name", "properties": [{"name", "value"}]}. */
    public static final Codec<ResolvableProfile> CODEC = Codec.of(ResolvableProfile::write, ResolvableProfile::read);

    private final GameProfile profile;

    private ResolvableProfile(GameProfile profile) {
        this.profile = profile;
    }

    public static ResolvableProfile createResolved(GameProfile profile) {
        return new ResolvableProfile(profile);
    }

    public GameProfile partialProfile() {
        return profile;
    }

    private static JsonElement write(ResolvableProfile p) {
        JsonObject json = new JsonObject();
        if (p.profile.id() != null) json.addProperty("id", p.profile.id().toString());
        if (p.profile.name() != null) json.addProperty("name", p.profile.name());
        JsonArray properties = new JsonArray();
        for (Property property : p.profile.properties().values()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", property.name());
            o.addProperty("value", property.value());
            properties.add(o);
        }
        json.add("properties", properties);
        return json;
    }

    private static ResolvableProfile read(JsonElement json) {
        JsonObject obj = json.getAsJsonObject();
        GameProfile profile = new GameProfile(obj.has("id") ? UUID.fromString(obj.get("id").getAsString()) : null,
                obj.has("name") ? obj.get("name").getAsString() : null);
        // The "properties" array is required here (a missing one fails), whereas the game's codec
        // treats it as optional.
        for (JsonElement e : obj.getAsJsonArray("properties")) {
            JsonObject o = e.getAsJsonObject();
            profile.properties().put(o.get("name").getAsString(), new Property(o.get("name").getAsString(), o.get("value").getAsString()));
        }
        return new ResolvableProfile(profile);
    }
}
