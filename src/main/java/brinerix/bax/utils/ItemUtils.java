package brinerix.bax.utils;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;

public final class ItemUtils {

    private ItemUtils() {}

    /** The "id" string of the item's custom data, e.g. "ASPECT_OF_THE_END"; "" when absent. */
    public static String getSkyblockId(ItemStack stack) {
        // Items without custom data, such as plain vanilla items, give "".
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return "";
        // This is also "" when the tag has no "id" or a non-string one. The whole tag is copied on
        // every call.
        return data.copyTag().getStringOr("id", "");
    }

    /** Whether any lore line, with colour codes removed, contains the text. */
    public static boolean loreContains(ItemStack stack, String text) {
        ItemLore lore = getLore(stack);
        // No lore gives false, even for an empty text.
        if (lore == null) return false;
        for (Component line : lore.lines()) {
            // This is a plain, case-sensitive substring match, so text must be given without
            // colour codes.
            if (StringUtils.noColorCodes(line.getString()).contains(text)) return true;
        }
        return false;
    }

    /** The lore component, or null when the item has none. */
    public static ItemLore getLore(ItemStack stack) {
        return stack.get(DataComponents.LORE);
    }

    /** The head's profile, or null when the item carries none. */
    public static ResolvableProfile getProfile(ItemStack stack) {
        return stack.get(DataComponents.PROFILE);
    }
}
