/*
 * Caches the party state the server sends back after a party info request: requestUpdate sends the
 * request, onPartyInfoPacket stores the reply and marks the provider available, and reset returns
 * it to the unavailable, not-in-party state. Each field is volatile, so a thread reading the
 * getters sees each new value once it is written.
 */
package brinerix.bax.integration.hypixelmodapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.hypixel.modapi.HypixelModAPI;
import net.hypixel.modapi.packet.impl.clientbound.ClientboundPartyInfoPacket;
import net.hypixel.modapi.packet.impl.serverbound.ServerboundPartyInfoPacket;

import org.jetbrains.annotations.Nullable;

import brinerix.bax.data.PartyProvider;

/**
 * {@link PartyProvider} backed by HypixelModAPI party packets.
 *
 * <p>Use {@link #requestUpdate()} to request a fresh list on demand.
 */
final class ModApiPartyProvider implements PartyProvider {

    private volatile boolean available = false;
    private volatile boolean inParty = false;
    @Nullable private volatile String leader;
    /**
     * Starts as an immutable empty list, so getMembers never returns null, even before the first
     * packet.
     */
    private volatile List<UUID> members = Collections.emptyList();

    void onPartyInfoPacket(ClientboundPartyInfoPacket packet) {
        this.inParty = packet.isInParty();
        if (inParty) {
            this.leader = packet.getLeader().map(UUID::toString).orElse(null);
            // Copies the members into a new list, so the cached value does not share the packet's
            // collection.
            this.members = new ArrayList<>(packet.getMembers());
        } else {
            this.leader = null;
            this.members = Collections.emptyList();
        }
        // Written last, so a reader that sees available as true also sees the leader and members
        // written above it.
        this.available = true;
    }

    /** Request a fresh party list from the server. */
    void requestUpdate() {
        HypixelModAPI.getInstance().sendPacket(new ServerboundPartyInfoPacket());
    }

    /** Reset cached state — called from {@code ModApiBootstrap.reset()}. */
    void reset() {
        this.available = false;
        this.inParty = false;
        this.leader = null;
        this.members = Collections.emptyList();
    }

    @Override public boolean isAvailable() { return available; }
    @Override public boolean isInParty() { return inParty; }
    @Override @Nullable public String getLeader() { return leader; }
    @Override public List<UUID> getMembers() { return members; }
}
