// Stand-in for Minecraft's SystemToast (not the real class): only what Bax calls.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

public class SystemToast {
    /** Shows a toast with a title and a message: printed as the player would read it. */
    public static void add(ToastManager manager, SystemToastId id, Component title, Component message) {
        // Prints; Minecraft queues it on the manager.
        Main.print(("[TOAST] " + title.getString() + " - " + message.getString()).replaceAll("§.", ""));
    }

    /** Kind of system toast; each stays up for displayTime milliseconds. */
    public record SystemToastId(long displayTime) {
    }
}
