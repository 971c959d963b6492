package brinerix.bax.utils;

import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;

public final class Utils {

    /** Picks the title colour of a notification toast. */
    public enum NotificationType {
        /**
         * Plain RGB colours without an alpha byte.
         */
        INFO(0x55FFFF),
        SUCCESS(0x55FF55);

        private final int color;

        NotificationType(int color) {
            this.color = color;
        }
    }

    private Utils() {}

    /**
     * Shows a toast for {@code durationTicks} game ticks (50 ms each). Must run on the client
     * thread.
     */
    public static void sendNotification(String title, String subtitle, int durationTicks, NotificationType type) {
        // The toast id carries the display time in ms, e.g. 100 ticks give 5000 ms. Only the title
        // takes the colour.
        SystemToast.add(McClient.mc().getToastManager(), new SystemToast.SystemToastId(durationTicks * 50L),
                Component.literal(title).withColor(type.color), Component.literal(subtitle));
    }

    /**
     * Runs the task once on a virtual thread after the delay; it is not moved to the client
     * thread, so game work inside it has to be queued there by the caller.
     */
    public static void runAfterDelay(Runnable task, int delayMs) {
        Thread.startVirtualThread(() -> {
            try {
                // A negative delay runs the task at once.
                Thread.sleep(Math.max(0, delayMs));
            } catch (InterruptedException e) {
                // An interrupt during the wait drops the task without running it.
                return;
            }
            task.run();
        });
    }
}
