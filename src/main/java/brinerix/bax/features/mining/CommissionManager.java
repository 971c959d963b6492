package brinerix.bax.features.mining;

import java.util.ArrayList;
import java.util.List;

import brinerix.bax.BaxClient;
import brinerix.bax.features.screen.commission.CommissionData;
import brinerix.bax.utils.Utils;

/**
 * Keeps the commissions the commission screen last read and announces the ones that turn
 * completed between two reads.
 */
public class CommissionManager {

    /** Kept across openings, so a commission finished while the menu was closed counts too. */
    private static List<CommissionData> lastRead = new ArrayList<>();

    private CommissionManager() {}

    /**
     * Nothing is reset here: the screen may read its items before this runs, and the copy from the
     * last opening is the baseline for the next read.
     */
    public static void onGuiOpened() {
    }

    /**
     * Notifies once for each commission that is completed now and was read before, under the same
     * name and type, as not completed. A commission never read before gives no notification.
     */
    public static void updateFromGui(List<CommissionData> commissions) {
        // The baseline below is still replaced while notifications are off, so turning them on
        // never announces completions that happened before the last read.
        if (BaxClient.config.mining.commissions.completionNotification) {
            for (CommissionData now : commissions) {
                // Only entries completed now can notify; an entry that was already completed at
                // the last read finds no uncompleted match below.
                if (!now.completed) continue;
                // The break stops at the first match, so each current entry notifies at most once.
                // Two completed current entries with the same name and type notify twice.
                for (CommissionData before : lastRead) {
                    if (!before.completed && before.name.equals(now.name)
                            && before.commissionType.equals(now.commissionType)) {
                        // The type is shown when there is one; a commission without a type line is
                        // labelled by its name.
                        String label = now.commissionType.isEmpty() ? now.name : now.commissionType;
                        Utils.sendNotification("Commission Completed!", label, 100, Utils.NotificationType.SUCCESS);
                        break;
                    }
                }
            }
        }
        // The screen refills its own list on each read, so a copy of the list is enough.
        lastRead = new ArrayList<>(commissions);
    }

    /** The copy stays after closing, for the same reason as in {@link #onGuiOpened()}. */
    public static void onGuiClosed() {
    }
}
