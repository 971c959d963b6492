// Stand-in for Minecraft's MultiPlayerGameMode (not the real class): container clicks, sent to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.main.Main;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        // Only prints; the slots stay unchanged.
        Main.print("[SERVER] click " + containerId + " " + slotId + " " + mouseButton + " " + clickType);
    }
}
