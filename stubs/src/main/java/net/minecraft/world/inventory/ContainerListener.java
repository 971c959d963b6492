// Stand-in for Minecraft's ContainerListener (not the real interface): told when a menu's slots or data change.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerListener {
    void slotChanged(AbstractContainerMenu menu, int slotId, ItemStack stack);

    void dataChanged(AbstractContainerMenu menu, int property, int value);
}
