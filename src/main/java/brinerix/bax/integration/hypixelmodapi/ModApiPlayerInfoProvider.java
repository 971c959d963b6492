/*
 * Caches the player's rank fields from the server's player info reply. requestUpdate sends the
 * request, onPlayerInfoPacket stores the three rank enums as names plus the optional prefix, and
 * reset clears everything so isAvailable reports false until the next reply.
 */
package brinerix.bax.integration.hypixelmodapi;

import net.hypixel.modapi.HypixelModAPI;
import net.hypixel.modapi.packet.impl.clientbound.ClientboundPlayerInfoPacket;
import net.hypixel.modapi.packet.impl.serverbound.ServerboundPlayerInfoPacket;

import org.jetbrains.annotations.Nullable;

import brinerix.bax.data.PlayerInfoProvider;

/**
 * {@link PlayerInfoProvider} backed by the HypixelModAPI {@link ClientboundPlayerInfoPacket}.
 */
final class ModApiPlayerInfoProvider implements PlayerInfoProvider {

    private volatile boolean available = false;
    @Nullable private volatile String playerRank;
    @Nullable private volatile String packageRank;
    @Nullable private volatile String monthlyPackageRank;
    @Nullable private volatile String prefix;

    void onPlayerInfoPacket(ClientboundPlayerInfoPacket packet) {
        // Ranks are stored by name(), so the getters return each enum constant's declared name as
        // a string.
        this.playerRank = packet.getPlayerRank().name();
        this.packageRank = packet.getPackageRank().name();
        this.monthlyPackageRank = packet.getMonthlyPackageRank().name();
        // The prefix is optional in the packet, and an absent prefix is cached as null.
        this.prefix = packet.getPrefix().orElse(null);
        this.available = true;
    }

    /**
     * Returns at once; the cached values change only when the reply arrives through
     * onPlayerInfoPacket.
     */
    void requestUpdate() {
        HypixelModAPI.getInstance().sendPacket(new ServerboundPlayerInfoPacket());
    }

    void reset() {
        this.available = false;
        this.playerRank = null;
        this.packageRank = null;
        this.monthlyPackageRank = null;
        this.prefix = null;
    }

    @Override public boolean isAvailable() { return available; }
    @Override @Nullable public String getPlayerRank() { return playerRank; }
    @Override @Nullable public String getPackageRank() { return packageRank; }
    @Override @Nullable public String getMonthlyPackageRank() { return monthlyPackageRank; }
    @Override @Nullable public String getPrefix() { return prefix; }
}
