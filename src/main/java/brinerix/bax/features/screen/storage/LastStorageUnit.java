/*
 * Replaces a typed "st" or "storage" command on Skyblock with the command for the storage page
 * opened last, when the openLastUnit option is on. onScreenOpen turns each opened screen's cleaned
 * title into a StoragePageId and keeps it in a static field. The command hook registered in the
 * constructor reads that field. Before any page is seen, the field is null and only the "st"
 * rewrite applies.
 */
package brinerix.bax.features.screen.storage;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

import brinerix.bax.BaxClient;
import brinerix.bax.data.HypixelData;
import brinerix.bax.event.HandleEvent;
import brinerix.bax.event.types.ScreenOpenEvent;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.ChatUtils;

@BaxModule("Last Storage Unit")
public class LastStorageUnit {
    private static StoragePageId lastUnit = null;

    public LastStorageUnit() {
        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> {
            if (!BaxClient.config.storage.openLastUnit) return true;
            if (!HypixelData.isOnSkyblock()) return true;
            if (ChatUtils.isInternalSend()) return true;
            
            String cmd = command.trim().toLowerCase();
            if (!cmd.equals("st") && !cmd.equals("storage")) return true;
            
            if (lastUnit == null) {
                // No storage page recorded yet: "st" is rewritten to "storage", "storage" passes through.
                if (cmd.equals("st")) {
                    ChatUtils.sendCommand("storage");
                    // Returning false cancels the typed command, so only the command sent just
                    // above reaches the server.
                    return false;
                }
                return true;
            }
            ChatUtils.sendCommand(lastUnit.command());
            return false;
        });
    }

    @HandleEvent
    public void onScreenOpen(ScreenOpenEvent event) {
        StoragePageId id = StoragePageId.fromTitle(event.getCleanTitle().trim());
        // Titles that are not a storage page leave lastUnit unchanged, so opening other menus
        // keeps the remembered page.
        if (id != null) {
            lastUnit = id;
        }
    }
}
