package brinerix.bax.features.inspector;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.properties.Property;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;

import brinerix.bax.utils.ItemUtils;
import brinerix.bax.utils.StringUtils;

/**
 * Turns an item stack into the sections shown by the inspector.
 */
public final class ItemInspector {

    private ItemInspector() {}

    /**
     * Builds the inspector sections for an item stack, as EntityInspector does for an entity: a
     * null or empty stack gives an empty list, each section is built in isolation, and sections
     * with no fields are removed.
     */
    public static List<InspectorSection> build(ItemStack stack, boolean showRaw) {
        List<InspectorSection> sections = new ArrayList<>();
        if (stack == null || stack.isEmpty()) return sections;

        EntityInspector.addSafe(sections, () -> itemSection(stack));
        EntityInspector.addSafe(sections, () -> loreSection(stack));
        EntityInspector.addSafe(sections, () -> customDataSection(stack));
        // The components section is added only on request, because it lists every component.
        if (showRaw) EntityInspector.addSafe(sections, () -> rawSection(stack));

        // A section whose builder added no rows is dropped, so no empty heading is shown.
        sections.removeIf(InspectorSection::isEmpty);
        return sections;
    }

    private static InspectorSection itemSection(ItemStack stack) {
        InspectorSection s = new InspectorSection("Item", "", true);
        s.add("Name", StringUtils.noColorCodes(stack.getHoverName().getString()), 0xFF55FFFF);
        s.add("Count", String.valueOf(stack.getCount()));
        String sbId = ItemUtils.getSkyblockId(stack);
        // The ID row appears only when an ID was found. The head rows are always passed, with null
        // when the item has no profile or no readable value.
        if (!sbId.isEmpty()) s.add("SkyBlock ID", sbId, 0xFF55FFFF);
        s.add("Head Owner", headOwner(stack));
        s.add("Head Texture", headTextureUrl(stack), 0xFF55FFFF);
        return s;
    }

    /** One row per lore line, colour codes removed; blank spacer lines are dropped. */
    private static InspectorSection loreSection(ItemStack stack) {
        InspectorSection s = new InspectorSection("Lore", "", true);
        ItemLore lore = ItemUtils.getLore(stack);
        if (lore == null) return s;
        List<Component> lines = lore.lines();
        for (int i = 0; i < lines.size(); i++) {
            s.add("Line " + (i + 1), StringUtils.noColorCodes(lines.get(i).getString()));
        }
        return s;
    }

    /** The top-level keys of the item's custom data, each value as SNBT cut to 160 characters. */
    private static InspectorSection customDataSection(ItemStack stack) {
        InspectorSection s = new InspectorSection("Custom Data", "", false);
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return s;
        CompoundTag tag = data.copyTag();
        for (String key : tag.keySet()) {
            // The value's string form is shown. For example, a 200-character value shows as its
            // first 160 characters plus an ellipsis.
            s.add(key, truncate(String.valueOf(tag.get(key)), 160));
        }
        return s;
    }

    /** Every data component by its id, the value as its toString cut to 160 characters. */
    private static InspectorSection rawSection(ItemStack stack) {
        InspectorSection s = new InspectorSection("Components", "", false);
        for (TypedDataComponent<?> c : stack.getComponents()) {
            s.add(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(c.type())),
                    truncate(String.valueOf(c.value()), 160));
        }
        return s;
    }

    /** The name on the head's profile, or null when the item has no profile or the name is blank. */
    public static String headOwner(ItemStack stack) {
        ResolvableProfile profile = ItemUtils.getProfile(stack);
        if (profile == null) return null;
        String name = profile.partialProfile().name();
        return name == null || name.isBlank() ? null : name;
    }

    /**
     * The skin URL of the head's profile: its "textures" property is Base64 JSON of the form
     * {"textures": {"SKIN": {"url": ...}}}. Null when there is no profile, no skin, or the value
     * cannot be read.
     */
    public static String headTextureUrl(ItemStack stack) {
        ResolvableProfile profile = ItemUtils.getProfile(stack);
        if (profile == null) return null;
        // Each "textures" property is tried in turn, and the first with a readable skin URL wins.
        // With no such property the loop does not run.
        for (Property p : profile.partialProfile().properties().get("textures")) {
            try {
                // A bad Base64 value, bad JSON, or a missing "textures" object throws here, and
                // the loop moves on to the next property.
                String json = new String(Base64.getDecoder().decode(p.value()), StandardCharsets.UTF_8);
                JsonObject skin = JsonParser.parseString(json).getAsJsonObject()
                        .getAsJsonObject("textures").getAsJsonObject("SKIN");
                // A value with no SKIN entry leaves skin null and falls through to the next
                // property.
                if (skin != null && skin.has("url")) return skin.get("url").getAsString();
            } catch (Exception ignored) { }
        }
        return null;
    }

    private static String truncate(String s, int max) {
        // Cuts at max characters and adds one ellipsis character, so the result is at most max + 1
        // long, for example 161 for 160.
        return s.length() <= max ? s : s.substring(0, max) + "\u2026";
    }
}
