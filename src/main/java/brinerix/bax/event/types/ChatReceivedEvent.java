/*
 * Carries one server chat message to observers: the component as received and the overlay flag
 * given by the poster. The plain text is rebuilt from the component's string on every call.
 */
package brinerix.bax.event.types;

import net.minecraft.network.chat.Component;

import brinerix.bax.event.BaxEvent;
import brinerix.bax.utils.StringUtils;

/** Chat message from the server (observe only). */
public class ChatReceivedEvent extends BaxEvent {
    private final Component message;
    private final boolean overlay;

    public ChatReceivedEvent(Component message, boolean overlay) {
        this.message = message;
        this.overlay = overlay;
    }

    public Component getMessage() {
        return message;
    }

    /** The plain text without § codes. */
    public String getCleanMessage() {
        // Nothing is cached, so each call strips the codes again.
        return StringUtils.noColorCodes(message.getString());
    }

    public boolean isOverlay() {
        return overlay;
    }
}
