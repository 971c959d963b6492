package brinerix.bax.utils;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class ChatUtils {

    /**
     * Legacy § formatting codes; the message text takes the colour set last.
     */
    private static final String PREFIX = "§8[§bBax§8] §7";

    /** True only while {@link #sendCommand} is handing its command to the connection. */
    private static boolean internalSend = false;

    private ChatUtils() {}

    /** Shows a local chat line with the mod's prefix; nothing is sent to the server. */
    public static void modMessage(String message) {
        LocalPlayer player = McClient.player();
        if (player != null) player.sendSystemMessage(Component.literal(PREFIX + message));
    }

    /**
     * Sends a command given without its slash, e.g. "warp hub". Command hooks that run during the
     * send see {@link #isInternalSend()} as true, so they can let the mod's own commands through.
     */
    public static void sendCommand(String command) {
        LocalPlayer player = McClient.player();
        // Without a player the command is dropped silently.
        if (player == null) return;
        internalSend = true;
        try {
            player.connection.sendCommand(command);
        } finally {
            // The finally block resets the flag even when sending throws, so later commands are
            // not taken as internal.
            internalSend = false;
        }
    }

    public static boolean isInternalSend() {
        return internalSend;
    }
}
