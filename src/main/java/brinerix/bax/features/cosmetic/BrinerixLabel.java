package brinerix.bax.features.cosmetic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import brinerix.bax.event.HandleEvent;
import brinerix.bax.event.types.SecondPassedEvent;
import brinerix.bax.event.types.WorldChangeEvent;
import brinerix.bax.event.types.WorldRenderEvent;
import brinerix.bax.features.misc.PlayerScale;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.BaxApiClient;
import brinerix.bax.utils.render.BaxRenderer;

/**
 * Draws labels above other players in the world.
 * Player UUIDs are hashed, the hashes are fetched in batches, and each hash
 * is cached per UUID.
 */
@BaxModule("Brinerix Label")
public class BrinerixLabel {

    private static final Minecraft client = Minecraft.getInstance();

    /** Hash of each player's UUID string, keyed by the player's UUID. */
    private static final Map<UUID, String> HASH_CACHE = new ConcurrentHashMap<>();
    /** Hashes that have already been submitted for a label lookup. */
    private static final Set<String> submitted = ConcurrentHashMap.newKeySet();

    /**
     * Each UUID is hashed only once; later calls read the cache.
     */
    private static String hashOf(UUID uuid) {
        return HASH_CACHE.computeIfAbsent(uuid, u -> BaxApiClient.sha256(u.toString()));
    }

    private void cacheOnlineLabels() {
        ClientPacketListener connection = client.getConnection();
        if (connection == null || client.player == null) return;

        UUID localUUID = client.player.getUUID();
        List<String> freshHashes = new ArrayList<>();
        for (PlayerInfo info : connection.getOnlinePlayers()) {
            UUID id = info.getProfile().id();
            if (id == null || id.equals(localUUID)) continue; // skip self
            String hash = hashOf(id);
            // Set.add returns false for hashes already submitted, so each hash is requested at
            // most once per session, even if the lookup found nothing.
            if (submitted.add(hash)) freshHashes.add(hash); // only fetch hashes not submitted yet
        }
        // The lookup runs on a virtual thread so the client thread is not blocked by the network
        // call.
        if (!freshHashes.isEmpty()) Thread.startVirtualThread(() -> BaxApiClient.fetchLabels(freshHashes));
    }

    @HandleEvent
    public void onWorldChange(WorldChangeEvent event) { cacheOnlineLabels(); }

    /**
     * Runs every second so players who join later are also submitted.
     */
    @HandleEvent
    public void onSecondPassed(SecondPassedEvent event) { cacheOnlineLabels(); }

    @HandleEvent
    public void onWorldRender(WorldRenderEvent event) {
        if (client.player == null || client.level == null) return;

        UUID localUUID = client.player.getUUID();
        BaxRenderer renderer = event.getRenderer();

        for (Player player : client.level.players()) {
            UUID playerUUID = player.getUUID();
            if (playerUUID.equals(localUUID)) continue; // skip self

            // A null result means no label is known yet or the fetch is still pending; the player
            // is simply skipped.
            BaxApiClient.LabelData label = BaxApiClient.getLabel(hashOf(playerUUID));
            if (label == null) continue; // no label for this player

            // The height of the label follows the player's scaled head height plus 0.75 blocks, so
            // it stays above scaled players.
            Vec3 pos = player.getPosition(event.getTickDelta()).add(0, PlayerScale.scaledHeadHeight(player, player.getBbHeight()) + 0.75, 0);
            renderer.drawVanillaText3D(pos, label.text(), label.color(), false);
        }
    }
}
