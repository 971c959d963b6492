// Stand-in for Minecraft's Items (not the real class): the items Bax names, registered by id.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item BARRIER = register("barrier");
    public static final Item PLAYER_HEAD = register("player_head");
    public static final Colored DYE = colored("dye");
    public static final Colored STAINED_GLASS_PANE = colored("stained_glass_pane");

    private Items() {}

    /** One item of a kind per dye colour (the colours Bax uses). */
    public record Colored(Item white, Item lightGray, Item gray, Item black, Item red, Item lime) {}

    private static Colored colored(String kind) {
        return new Colored(register("white_" + kind), register("light_gray_" + kind), register("gray_" + kind),
                register("black_" + kind), register("red_" + kind), register("lime_" + kind));
    }

    /** Registers an item whose name is its id in words, e.g. "black_dye" → "Black Dye". */
    private static Item register(String id) {
        StringBuilder name = new StringBuilder();
        for (String word : id.split("_")) name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(id), new Item(name.toString()));
    }
}
