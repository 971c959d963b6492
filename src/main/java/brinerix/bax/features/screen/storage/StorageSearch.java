package brinerix.bax.features.screen.storage;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import brinerix.bax.utils.StringUtils;

/**
 * Item search for the storage overlay. Matches a substring query against a stack's
 * display name (color codes removed, lowercased) or its enchantment entries in the
 * custom data. Results are memoized per {@link ItemStack} identity for the current
 * query; the memo is discarded whenever the query changes or it grows too large.
 */
public final class StorageSearch {

    /** Upper bound before the cache is discarded wholesale. */
    private static final int MAX_ENTRIES = 4096;

    /**
     * The memo is valid only for this query; any other query string empties it.
     */
    private static String cachedQuery = "";
    /**
     * Stacks are keyed by identity, so equal but separate stacks are cached separately.
     */
    private static final Map<ItemStack, Boolean> cache = new IdentityHashMap<>();

    private StorageSearch() {}

    /** True when the item name or any enchantment matches the lowercase query. */
    public static boolean matches(ItemStack stack, String query) {
        if (!query.equals(cachedQuery)) {
            cache.clear();
            cachedQuery = query;
        }
        Boolean memo = cache.get(stack);
        if (memo != null) return memo;

        boolean result = compute(stack, query);
        // Once more than 4096 entries exist, the memo is emptied completely instead of evicting
        // single entries.
        if (cache.size() > MAX_ENTRIES) cache.clear();
        cache.put(stack, result);
        return result;
    }

    private static boolean compute(ItemStack stack, String query) {
        String name = StringUtils.noColorCodes(stack.getHoverName().getString()).trim().toLowerCase();
        if (name.contains(query)) return true;
        return matchesEnchantment(stack, query);
    }

    private static boolean matchesEnchantment(ItemStack stack, String query) {
        try {
            CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
            if (cd == null) return false;
            // Enchantment keys are matched with underscores shown as spaces, followed by the level
            // text.
            Tag ench = cd.copyTag().get("enchantments");
            if (!(ench instanceof CompoundTag enchantments)) return false;
            for (String key : enchantments.keySet()) {
                String entry = key.replace('_', ' ') + " " + levelOf(enchantments.get(key));
                if (entry.contains(query)) return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /** Tag value as text, without a trailing type suffix letter. */
    private static String levelOf(Tag tag) {
        if (tag == null) return "";
        String s = tag.toString();
        // Removes a trailing type letter from the tag text, so "5b" becomes "5".
        if (!s.isEmpty() && Character.isLetter(s.charAt(s.length() - 1))) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
