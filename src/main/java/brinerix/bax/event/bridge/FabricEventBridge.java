package brinerix.bax.event.bridge;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.resources.Identifier;

import brinerix.bax.data.HypixelData;
import brinerix.bax.event.EventBus;
import brinerix.bax.event.types.HudRenderEvent;

/**
 * Hooks Fabric into the custom {@link EventBus}:
 * - chat and tick bridges ({@link ChatBridge}, {@link TickBridge})
 * - HUD layer → {@link HudRenderEvent} every frame
 * - connection join/disconnect → {@link HypixelData}
 */
public final class FabricEventBridge {

    private FabricEventBridge() {}

    /**
     * Call once. A second call would register every callback again.
     */
    public static void init() {
        ChatBridge.init();
        TickBridge.init();

        // Added last so the Bax HUD draws over the vanilla HUD layers.
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("bax", "hud"),
                (context, tickCounter) -> EventBus.post(new HudRenderEvent(context)));

        // Only the notification is passed on; the handler, sender and client arguments are unused.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> HypixelData.onJoin());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> HypixelData.onDisconnect());
    }
}
