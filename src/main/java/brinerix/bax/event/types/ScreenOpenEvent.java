package brinerix.bax.event.types;

import brinerix.bax.event.BaxEvent;
import brinerix.bax.utils.StringUtils;

/** A container menu is being opened. */
public class ScreenOpenEvent extends BaxEvent {
    private final String rawTitle;

    public ScreenOpenEvent(String rawTitle) {
        this.rawTitle = rawTitle;
    }

    public String getRawTitle() {
        return rawTitle;
    }

    /** The title without § codes; not trimmed. */
    public String getCleanTitle() {
        // Worked out again on each call. Trim the result before comparing it with an exact menu
        // title.
        return StringUtils.noColorCodes(rawTitle);
    }
}
