// Stand-in for Minecraft's AbstractContainerMenu (not the real class): a menu's slots, the carried stack and the slot listeners.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final List<ItemStack> lastSlots = new ArrayList<>();
    private final List<ContainerListener> listeners = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public void addSlotListener(ContainerListener listener) {
        // The game also broadcasts changes right after adding a new listener; this stub only adds
        // it.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeSlotListener(ContainerListener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners about each slot whose stack changed since the last call. */
    public void broadcastChanges() {
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            // Compares by identity, whereas the game compares stack contents, so here a stack
            // changed in place (setCount, set) is not reported.
            if (stack != lastSlots.get(i)) {
                lastSlots.set(i, stack);
                for (ContainerListener listener : List.copyOf(listeners)) listener.slotChanged(this, i, stack);
            }
        }
    }
}
