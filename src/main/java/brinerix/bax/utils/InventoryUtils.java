package brinerix.bax.utils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ClickType;

public final class InventoryUtils {

    private InventoryUtils() {}

    /** Left-clicks a slot of the open container; the click goes to the server as a normal one. */
    public static void clickSlotAt(int menuSlot) {
        Minecraft mc = McClient.mc();
        // Outside a world there is no player or game mode, and nothing is sent.
        if (mc.player == null || mc.gameMode == null) return;
        // Button 0 with PICKUP is a plain left click. menuSlot is an index into the open menu's
        // slot list.
        mc.gameMode.handleInventoryMouseClick(mc.player.containerMenu.containerId, menuSlot, 0, ClickType.PICKUP, mc.player);
    }

    /**
     * Closes whatever screen is open. A container is closed through the player so the server is
     * told; any other screen is just dropped.
     */
    public static void closeGui() {
        Minecraft mc = McClient.mc();
        if (mc.screen instanceof AbstractContainerScreen<?> && mc.player != null) {
            mc.player.closeContainer();
        } else {
            mc.setScreen(null);
        }
    }
}
