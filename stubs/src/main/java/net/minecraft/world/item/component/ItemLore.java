// Stand-in for Minecraft's ItemLore (not the real record): an item's lore lines.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

public record ItemLore(List<Component> lines) {
    /**
     * This codec has no line limit, unlike the game's, which caps lore at 256 lines.
     */
    public static final Codec<ItemLore> CODEC = Codec.of(lore -> {
        JsonArray json = new JsonArray();
        lore.lines.forEach(line -> json.add(ComponentSerialization.CODEC.write(line)));
        return json;
    }, json -> {
        List<Component> lines = new ArrayList<>();
        json.getAsJsonArray().forEach(line -> lines.add(ComponentSerialization.CODEC.read(line)));
        return new ItemLore(lines);
    });
}
