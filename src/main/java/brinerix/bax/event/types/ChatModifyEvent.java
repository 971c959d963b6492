package brinerix.bax.event.types;

import net.minecraft.network.chat.Component;

import brinerix.bax.event.BaxEvent;

/** Chat message about to be shown; handlers may replace what is displayed. */
public class ChatModifyEvent extends BaxEvent {
    private final Component message;
    /**
     * True when the text goes to the action bar rather than the chat window.
     */
    private final boolean overlay;
    /**
     * Starts as the original message, so an unhandled event displays it unchanged.
     */
    private Component modified;

    public ChatModifyEvent(Component message, boolean overlay) {
        this.message = message;
        this.overlay = overlay;
        this.modified = message;
    }

    public Component getMessage() {
        return message;
    }

    public boolean isOverlay() {
        return overlay;
    }

    public Component getModified() {
        return modified;
    }

    public void setModified(Component modified) {
        // The last handler to set a value wins. getMessage keeps the original for comparison.
        this.modified = modified;
    }
}
