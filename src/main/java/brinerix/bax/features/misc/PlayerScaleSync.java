/*
 * Polls for the scale data of the other players in the connection's online list at most once every
 * ten seconds. A once-per-second event checks the elapsed time, collects hashed UUIDs, skipping
 * null ids and the local player, and passes them to BaxApiClient.fetchScales on a virtual thread.
 */
package brinerix.bax.features.misc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;

import brinerix.bax.event.HandleEvent;
import brinerix.bax.event.types.SecondPassedEvent;
import brinerix.bax.event.types.WorldChangeEvent;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.BaxApiClient;

/**
 * Periodically asks the Bax API for the scale data of the other online players.
 */
@BaxModule(value = "Player Scale Sync")
public class PlayerScaleSync {
    private static final Minecraft client = Minecraft.getInstance();

    private static final long POLL_INTERVAL_MS = 10_000L;

    /**
     * Zero makes the first second after construction or a world change poll at once, since now
     * minus zero exceeds the interval.
     */
    private long lastPoll = 0L;

    @HandleEvent
    public void onWorldChange(final WorldChangeEvent event) {
        lastPoll = 0L;
    }

    @HandleEvent
    public void onSecondPassed(final SecondPassedEvent event) {
        final long now = System.currentTimeMillis();
        if (now - lastPoll < POLL_INTERVAL_MS) return;
        // Stamped before the connection check, so a skipped poll still waits ten more seconds.
        lastPoll = now;

        final ClientPacketListener connection = client.getConnection();
        if (connection == null || client.player == null) return;

        final UUID localUUID = client.player.getUUID();
        final List<String> hashes = new ArrayList<>();
        for (final PlayerInfo info : connection.getOnlinePlayers()) {
            final UUID id = info.getProfile().id();
            if (id == null || id.equals(localUUID)) continue;
            hashes.add(BaxApiClient.hashOf(id));
        }

        if (hashes.isEmpty()) return;
        Thread.startVirtualThread(() -> BaxApiClient.fetchScales(hashes));
    }
}
