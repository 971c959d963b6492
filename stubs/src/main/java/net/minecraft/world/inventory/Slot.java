// Stand-in for Minecraft's Slot (not the real class): one slot of a container as a menu shows it (x and y not final here, so the mod's accessor can move it).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

import brinerix.bax.mixin.client.SlotAccessor;

/** Implements SlotAccessor as the mixin would. */
public class Slot implements SlotAccessor {
    public final Container container;
    private final int slot;
    /** The slot's index in its menu. */
    public int index;
    public int x;
    public int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    /** The slot's index in its container. */
    public int getContainerSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void set(ItemStack stack) {
        // Only stores the stack; Minecraft also marks the slot changed.
        container.setItem(slot, stack);
    }

    @Override
    public void bax$setX(int x) {
        this.x = x;
    }

    @Override
    public void bax$setY(int y) {
        this.y = y;
    }
}
