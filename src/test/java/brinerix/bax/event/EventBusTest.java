/*
 * Checks EventBus dispatch across four behaviours. SecondPassedEvent is posted after 20 ticks only
 * while a world is loaded. Handlers run in priority order, with cancellation and a throwing
 * handler. SkyBlock island and location filters follow HypixelData. A corpse highlight buffers
 * geometry only in a Mineshaft. Handlers are plain objects whose @HandleEvent methods are
 * registered on the bus.
 */
package brinerix.bax.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import brinerix.bax.TestHost;
import brinerix.bax.data.Island;
import brinerix.bax.event.types.SecondPassedEvent;
import brinerix.bax.utils.render.BaxGeometryBuffer;

class EventBusTest {

    static final class Ping extends CancellableBaxEvent {}

    static final class Where extends BaxEvent {}

    static final class Unhandled extends BaxEvent {}

    /**
     * Each handler appends its priority's name, so ran shows the order they ran in.
     */
    static final class Ordered {
        final List<String> ran = new ArrayList<>();
        @HandleEvent(priority = EventPriority.LOWEST, receiveCancelled = true) void last(Ping e) { ran.add("lowest"); }
        @HandleEvent(priority = EventPriority.LOW) void skipped(Ping e) { ran.add("low"); }
        @HandleEvent void cancels(Ping e) { ran.add("normal"); e.setCancelled(true); }
        @HandleEvent(priority = EventPriority.HIGH) void fails(Ping e) { ran.add("high"); throw new IllegalStateException("test failure"); }
        @HandleEvent(priority = EventPriority.HIGHEST) void first(Ping e) { ran.add("highest"); }
    }

    /**
     * A set is used because only which filters passed matters, not their order.
     */
    static final class Filtered {
        final Set<String> ran = new HashSet<>();
        @HandleEvent void any(Where e) { ran.add("any"); }
        @HandleEvent(onlyOnSkyblock = true) void skyblock(Where e) { ran.add("skyblock"); }
        /**
         * onlyOnIsland takes a list and passes on any listed island, so this handler runs on the
         * Hub.
         */
        @HandleEvent(onlyOnIsland = {Island.GARDEN, Island.HUB}) void hub(Where e) { ran.add("hub"); }
        @HandleEvent(onlyOnIsland = Island.MINESHAFT) void mineshaft(Where e) { ran.add("mineshaft"); }
        @HandleEvent(onlyInLocation = "Village") void village(Where e) { ran.add("village"); }
        @HandleEvent(onlyInLocation = "Bank") void bank(Where e) { ran.add("bank"); }
    }

    static final class Seconds {
        int ran;
        @HandleEvent void onSecond(SecondPassedEvent e) { ran++; }
    }

    @Test
    void aSecondOfTicksInAWorldReachesHandlersAndNoneWithoutAWorld() {
        TestHost.boot();
        Seconds seconds = new Seconds();
        EventBus.register(seconds);
        TestHost.ticks(20);
        // Twenty ticks with a world give exactly one SecondPassedEvent.
        assertEquals(1, seconds.ran);

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // With no level, forty ticks, two seconds' worth, must post none; finally puts the level
        // back for other tests.
        mc.level = null;
        try {
            TestHost.ticks(40);
        } finally {
            mc.level = level;
        }
        assertEquals(1, seconds.ran);
    }

    @Test
    void priorityOrderCancellationAndFailingHandlers() {
        Ordered handlers = new Ordered();
        EventBus.register(handlers);
        EventBus.post(new Ping());
        // HIGH throws and NORMAL still runs; NORMAL cancels, so only receiveCancelled runs after it.
        assertEquals(List.of("highest", "high", "normal", "lowest"), handlers.ran);
        // Unhandled has no handlers, and this post passes if it returns without throwing.
        EventBus.post(new Unhandled());
    }

    @Test
    void skyblockIslandAndLocationFiltersFollowHypixelData() {
        TestHost.boot();
        Filtered handlers = new Filtered();
        EventBus.register(handlers);
        try {
            TestHost.skyblock("Hub", "Village");
            EventBus.post(new Where());
            // On the Hub in Village, the Mineshaft and Bank handlers are filtered out.
            assertEquals(Set.of("any", "skyblock", "hub", "village"), handlers.ran);

            handlers.ran.clear();
            TestHost.skyblock(null, null);
            EventBus.post(new Where());
            // Off SkyBlock, only the unfiltered handler runs.
            assertEquals(Set.of("any"), handlers.ran);
        } finally {
            TestHost.skyblock(null, null);
        }
    }

    @Test
    void corpseHighlightDrawsCorpsesOnlyInTheMineshaft() {
        TestHost.boot();
        Minecraft mc = Minecraft.getInstance();
        // An armor stand wearing a player head named as a Lapis Armor Helmet is the entity the
        // highlight should draw.
        ArmorStand corpse = new ArmorStand(mc.level, 3, 70, 3);
        ItemStack helmet = new ItemStack(Items.PLAYER_HEAD);
        helmet.set(DataComponents.CUSTOM_NAME, Component.literal("§9Lapis Armor Helmet"));
        corpse.setItemSlot(EquipmentSlot.HEAD, helmet);
        mc.level.addEntity(corpse);
        try {
            TestHost.skyblock("Mineshaft", "Glacite Mineshafts");
            // In the Mineshaft the world pass buffers geometry for it, and in the Dwarven Mines it
            // buffers none.
            assertTrue(worldRenderBuffersGeometry());
            TestHost.skyblock("Dwarven Mines", "The Forge");
            assertFalse(worldRenderBuffersGeometry());
        } finally {
            ((Collection<?>) mc.level.entitiesForRendering()).remove(corpse);
            TestHost.skyblock(null, null);
        }
    }

    /** A frame's world pass as WorldRendererMixin runs it; whether any geometry was buffered. */
    private static boolean worldRenderBuffersGeometry() {
        // worldFrame clears the geometry buffer first, so hasGeometry reflects only this frame's
        // pass.
        TestHost.worldFrame();
        return BaxGeometryBuffer.INSTANCE.hasGeometry();
    }
}
