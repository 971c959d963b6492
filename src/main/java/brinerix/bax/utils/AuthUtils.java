package brinerix.bax.utils;

import brinerix.bax.BaxClient;

/**
 * Whether this player may use the gated features, as last answered by the Bax API.
 */
public final class AuthUtils {

    /** False until an answer from the API says otherwise. */
    private static volatile boolean allowed = false;

    private AuthUtils() {}

    public static boolean isAllowed() {
        // The field is volatile because it is written from the auth fetch thread and read
        // elsewhere.
        return allowed;
    }

    /**
     * Set only by BaxApiClient from the API's answer. Unlocking the Hoppity options is queued on the
     * client thread, which runs it after client init, so the config exists by then.
     */
    static void setAllowed(boolean value) {
        allowed = value;
        // Only a true answer touches the config, so a later false never relocks options that are
        // already unlocked.
        if (value) BaxClient.client.execute(() -> BaxClient.config.misc.hoppityEggs.unlockedFeatures = true);
    }
}
