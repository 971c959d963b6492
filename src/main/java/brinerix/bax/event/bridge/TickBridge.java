package brinerix.bax.event.bridge;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import brinerix.bax.data.HypixelData;
import brinerix.bax.data.ScoreboardData;
import brinerix.bax.data.TablistData;
import brinerix.bax.event.EventBus;
import brinerix.bax.event.types.BaxTickEvent;
import brinerix.bax.event.types.SecondPassedEvent;
import brinerix.bax.event.types.WorldChangeEvent;
import brinerix.bax.utils.entity.EntityLookupCache;
import brinerix.bax.utils.render.EntityGlowManager;
import brinerix.schimgui.font.FontManager;

/**
 * Bridges Fabric end client tick to the custom {@link EventBus}:
 * - Posts {@link BaxTickEvent} every tick
 * - Posts {@link SecondPassedEvent} every 20 ticks
 * - Posts {@link WorldChangeEvent} on dimension change
 * - Updates all data caches (scoreboard, tablist, hypixel, entity lookup, glow)
 */
public final class TickBridge {

    private static int tickCounter = 0;
    private static String lastWorldId = null;

    private TickBridge() {}

    public static void init() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Resets the active font on every tick.
            FontManager.setActiveFont("Ubuntu");

            if (client.level == null) {
                // Clearing on disconnect stops leaving and rejoining from counting as a world
                // change.
                lastWorldId = null;
                return;
            }

            // Detect world change
            String worldId = client.level.dimension().identifier().toString();
            // The first world seen after null posts no change event, only later switches between
            // dimensions.
            if (lastWorldId != null && !lastWorldId.equals(worldId)) {
                EventBus.post(new WorldChangeEvent(lastWorldId, worldId));
            }
            // Updated after posting so the event carries both old and new ids.
            lastWorldId = worldId;

            // Tick all data accumulators
            ScoreboardData.tick();
            TablistData.tick();
            HypixelData.tick();
            EntityLookupCache.tick();
            EntityGlowManager.cleanupStaleEntries();

            // Post tick events
            EventBus.post(new BaxTickEvent());

            // Every 20 ticks = 1 second
            if (++tickCounter >= 20) {
                tickCounter = 0;
                EventBus.post(new SecondPassedEvent());
            }
        });
    }
}
