package brinerix.bax.features.misc;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.Slot;

import brinerix.bax.BaxClient;
import brinerix.bax.mixin.client.ContainerScreenAccessor;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.KeybindHandler;
import brinerix.bax.utils.McClient;

/**
 * Lets the player lock specific hotbar/inventory slots. The set of locked
 * slot indices is stored in the config.
 *
 * <p>To toggle a lock, hover the cursor over the slot in a container screen
 * and press the configured slot-lock key (keyboard or mouse binding).
 */
@BaxModule("Slot Locking")
public class SlotLocking {

    /** Container-slot index that can never be locked. */
    private static final int RESERVED_SLOT = 8;
    /**
     * Exclusive upper bound: container-slot indices 0 to 40 are lockable, except the reserved
     * slot.
     */
    private static final int MAX_SLOT = 41;

    public SlotLocking() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!(screen instanceof AbstractContainerScreen<?>)) return;

            // Returning false from this callback consumes the key press, so the screen never sees
            // it; a toggle that did nothing lets the key through unchanged.
            ScreenKeyboardEvents.allowKeyPress(screen).register((s, event) -> {
                KeyMapping key = KeybindHandler.SLOT_LOCK_KEY;
                if (key == null || key.isUnbound() || !key.matches(event)) return true;
                return !tryToggleHovered(s);
            });

            // Same rule for mouse bindings: a click is swallowed only when it actually toggled a
            // lock, otherwise the normal slot click goes ahead.
            ScreenMouseEvents.allowMouseClick(screen).register((s, event) -> {
                KeyMapping key = KeybindHandler.SLOT_LOCK_KEY;
                if (key == null || key.isUnbound() || !key.matchesMouse(event)) return true;
                return !tryToggleHovered(s);
            });
        });
    }

    private static boolean tryToggleHovered(Screen screen) {
        // Any screen reaching here passed the AbstractContainerScreen check at registration, which
        // is what makes the accessor cast hold.
        int idx = playerSlotIndex(((ContainerScreenAccessor) screen).bax$getHoveredSlot());
        if (idx < 0) return false;
        toggle(idx);
        return true;
    }

    /**
     * Container-slot index of {@code slot} in the local player's inventory menu,
     * or {@code -1} if it isn't one of the lockable slots (not a player slot,
     * the reserved slot {@value #RESERVED_SLOT}, or no player).
     */
    public static int playerSlotIndex(Slot slot) {
        if (slot == null) return -1;
        var player = McClient.player();
        if (player == null || slot.container != player.getInventory()) return -1;
        int idx = slot.getContainerSlot();
        if (idx < 0 || idx >= MAX_SLOT || idx == RESERVED_SLOT) return -1;
        return idx;
    }

    public static boolean isLocked(int index) {
        if (index < 0 || index >= MAX_SLOT || index == RESERVED_SLOT) return false;
        var locks = BaxClient.config.lockedSlotIndices;
        return locks != null && locks.contains(index);
    }

    public static boolean isLocked(Slot slot) {
        return isLocked(playerSlotIndex(slot));
    }

    public static void toggle(int index) {
        if (index < 0 || index >= MAX_SLOT || index == RESERVED_SLOT) return;
        var locks = BaxClient.config.lockedSlotIndices;
        if (locks == null) return;

        // remove reports whether the index was present, so one call both unlocks and tells us the
        // new state; add runs only when nothing was removed.
        boolean nowLocked = !locks.remove(index);
        if (nowLocked) locks.add(index);
        // Every toggle is written to the config immediately, so a lock survives a restart without
        // a separate save step.
        BaxClient.config.save();

        var player = McClient.player();
        if (player != null) {
            // Higher pitch (1.4) signals locking, lower (0.7) unlocking.
            player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.5f, nowLocked ? 1.4f : 0.7f);
        }

    }
}
