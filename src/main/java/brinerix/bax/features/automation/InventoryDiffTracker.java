/*
 * Detects items gained in the player's 36 main inventory slots. Each tick it builds per-name
 * totals, compares them with the previous tick's totals, and reports each positive change as a
 * pickup. A tick reports nothing when there is no player or level, on the first tick with a
 * player, after a level change, or after a loss of over half the items. The same holds during the
 * three-second cooldown those cases start and while a container screen is open. Every tick that
 * has a player stores the new snapshot, so changes made during a suppressed tick are never
 * reported later.
 */
package brinerix.bax.features.automation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import brinerix.bax.BaxClient;
import brinerix.bax.utils.McClient;
import brinerix.bax.utils.StringUtils;

public class InventoryDiffTracker {
    private Map<String, Integer> previousSnapshot = new HashMap<>();
    private long cooldownUntil = 0;
    /**
     * Whether the previous tick had a player and level, so that joining is seen as a transition.
     */
    private boolean hadPlayer = false;
    /**
     * Compared by identity: a different level object counts as a world change and restarts the
     * baseline.
     */
    private Object lastLevel = null;

    private static final long COOLDOWN_MS = 3000;

    public record ItemPickup(String itemName, int count, ItemStack stack) {}

    public List<ItemPickup> tick() {
        if (BaxClient.client.player == null || BaxClient.client.level == null) {
            if (hadPlayer) {
                previousSnapshot.clear();
                hadPlayer = false;
            }
            return List.of();
        }

        if (!hadPlayer) {
            startCooldown();
            hadPlayer = true;
            lastLevel = BaxClient.client.level;
            previousSnapshot = snapshot();
            return List.of();
        }

        if (BaxClient.client.level != lastLevel) {
            startCooldown();
            lastLevel = BaxClient.client.level;
            previousSnapshot = snapshot();
            return List.of();
        }

        Map<String, Integer> current = snapshot();

        if (inventoryWiped(previousSnapshot, current)) {
            startCooldown();
            previousSnapshot = current;
            return List.of();
        }

        if (System.currentTimeMillis() < cooldownUntil) {
            previousSnapshot = current;
            return List.of();
        }

        // While a container screen is open, changes go into the baseline instead of being
        // reported.
        if (McClient.screen() instanceof AbstractContainerScreen) {
            previousSnapshot = current;
            return List.of();
        }

        List<ItemPickup> pickups = diff(previousSnapshot, current);
        previousSnapshot = current;
        return pickups;
    }

    private void startCooldown() {
        cooldownUntil = System.currentTimeMillis() + COOLDOWN_MS;
    }

    private boolean inventoryWiped(Map<String, Integer> old, Map<String, Integer> current) {
        if (old.isEmpty()) return false;
        int oldTotal = old.values().stream().mapToInt(Integer::intValue).sum();
        int currentTotal = current.values().stream().mapToInt(Integer::intValue).sum();
        // Needs more than five items beforehand. For example, 20 dropping to 9 counts as wiped
        // because 9 < 10, while 20 dropping to 10 does not.
        return oldTotal > 5 && currentTotal < oldTotal / 2;
    }

    private Map<String, Integer> snapshot() {
        Map<String, Integer> map = new HashMap<>();
        Inventory inv = BaxClient.client.player.getInventory();
        // Slots 0–35 are the hotbar and the main grid; armor and offhand slots are not counted.
        for (int i = 0; i < 36; i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty()) {
                String name = cleanName(stack);
                // Stacks with the same cleaned name are summed, so two stacks of 64 make one entry
                // of 128.
                map.merge(name, stack.getCount(), Integer::sum);
            }
        }
        return map;
    }

    private List<ItemPickup> diff(Map<String, Integer> old, Map<String, Integer> current) {
        List<ItemPickup> pickups = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : current.entrySet()) {
            int oldCount = old.getOrDefault(entry.getKey(), 0);
            int delta = entry.getValue() - oldCount;
            // Only increases are reported, as the amount gained. A name absent before counts from
            // 0, and names that disappeared are ignored.
            if (delta > 0) {
                // The representative is the first slot whose cleaned name matches, or EMPTY if the
                // player is gone.
                ItemStack representative = findStack(entry.getKey());
                pickups.add(new ItemPickup(entry.getKey(), delta, representative));
            }
        }
        return pickups;
    }

    private ItemStack findStack(String cleanName) {
        if (BaxClient.client.player == null) return ItemStack.EMPTY;
        Inventory inv = BaxClient.client.player.getInventory();
        for (int i = 0; i < 36; i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && cleanName(stack).equals(cleanName)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    public static String cleanName(ItemStack stack) {
        // Colour codes are removed and whitespace is trimmed, so names that differ only in
        // formatting compare equal.
        return StringUtils.noColorCodes(stack.getHoverName().getString()).trim();
    }
}
