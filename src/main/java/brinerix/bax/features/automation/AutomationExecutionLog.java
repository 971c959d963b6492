/*
 * Remembers the name and time of the most recently fired automation so the HUD can show it for
 * three seconds. It stays at full opacity for the first two seconds, then fades linearly.
 */
package brinerix.bax.features.automation;

public final class AutomationExecutionLog {
    private AutomationExecutionLog() {}

    private static String lastAutomationName = "";
    private static long lastFireTime = 0;
    private static final long DISPLAY_DURATION_MS = 3000;

    public static void logFire(String automationName) {
        lastAutomationName = automationName;
        lastFireTime = System.currentTimeMillis();
    }

    public static String getDisplayText() {
        if (System.currentTimeMillis() - lastFireTime > DISPLAY_DURATION_MS) return "";
        return lastAutomationName;
    }

    public static float getOpacity() {
        long elapsed = System.currentTimeMillis() - lastFireTime;
        if (elapsed > DISPLAY_DURATION_MS) return 0f;
        long fadeStart = 2000;
        if (elapsed < fadeStart) return 1f;
        // Example: 2500 ms after firing gives 1 - 500/1000 = 0.5.
        return 1f - (float) (elapsed - fadeStart) / 1000f;
    }
}
