// Stand-in for Minecraft's MenuScreens (not the real class): only what Bax calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    /** Opens the vanilla screen for a menu the server opened: builds the menu, makes it the player's open one, shows it. */
    public static void create(MenuType<?> type, Minecraft client, int syncId, Component title) {
        // Always ContainerScreen, not the type's registered screen.
        Inventory inventory = client.player.getInventory();
        AbstractContainerMenu menu = type.create(syncId, inventory);
        client.player.containerMenu = menu;
        client.setScreen(new ContainerScreen(menu, inventory, title));
    }
}
