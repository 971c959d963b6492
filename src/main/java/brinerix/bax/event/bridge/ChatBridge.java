package brinerix.bax.event.bridge;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.network.chat.Component;

import brinerix.bax.data.ActionBarData;
import brinerix.bax.event.EventBus;
import brinerix.bax.event.types.ActionBarReceivedEvent;
import brinerix.bax.event.types.ChatModifyEvent;
import brinerix.bax.event.types.ChatReceivedEvent;

/**
 * Bridges Minecraft chat event to the custom {@link EventBus}:
 * - modify-game chain → {@link ChatModifyEvent} (mutates display) +
 *   {@link ActionBarReceivedEvent} + {@link ActionBarData} cache for
 *   overlay messages
 * - game (non-modify) → {@link ChatReceivedEvent} for chat messages
 */
public final class ChatBridge {

    private ChatBridge() {}

    public static void init() {
        // Regular chat -- ChatReceivedEvent (observe only)
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Overlay messages are left to the modify chain, so they never produce
            // ChatReceivedEvent.
            if (!overlay) {
                EventBus.post(new ChatReceivedEvent(message, false));
            }
        });

        // Payload modification -- ChatModifyEvent
        ClientReceiveMessageEvents.MODIFY_GAME.register((message, overlay) -> {
            // Overlay text updates the action bar cache and event before any stripping, so
            // listeners see the full text.
            if (overlay) {
                String text = message.getString();
                ActionBarData.update(text);
                EventBus.post(new ActionBarReceivedEvent(text));

                // Strip action bar if enabled
                String stripped = ActionBarData.stripEnabled(text);
                // A new component is built only when stripping changed the text; building one
                // would lose the original styling.
                if (!stripped.equals(text)) {
                    return Component.literal(stripped);
                }
                return message;
            }

            ChatModifyEvent event = new ChatModifyEvent(message, false);
            EventBus.post(event);
            // Handlers may replace the message; whatever the event holds after posting is what
            // gets displayed.
            return event.getModified();
        });
    }
}
