package brinerix.bax.integration.hypixelmodapi;

import net.hypixel.modapi.packet.impl.clientbound.event.ClientboundLocationPacket;

import org.jetbrains.annotations.Nullable;

import brinerix.bax.data.LocationProvider;

/**
 * {@link LocationProvider} backed by the HypixelModAPI {@link ClientboundLocationPacket}.
 *
 * <p>The packet is pushed by the server once {@link ModApiBootstrap} has subscribed to it.
 */
final class ModApiLocationProvider implements LocationProvider {

    /**
     * Written last in each handler, so a reader that sees true also sees that packet's fields.
     */
    private volatile boolean available = false;

    /**
     * Fields are volatile because the packet handler and the readers may run on different threads.
     */
    @Nullable private volatile String serverName;
    @Nullable private volatile String serverType;
    @Nullable private volatile String gamemode;
    @Nullable private volatile String lobbyName;
    @Nullable private volatile String map;
    @Nullable private volatile String mode;

    /** Handler wired via {@link ModApiBootstrap}. */
    void onLocationPacket(ClientboundLocationPacket packet) {
        this.serverName = packet.getServerName();
        // The server type is stored by its enum name, or null when the packet carries none.
        this.serverType = packet.getServerType().map(st -> st.name()).orElse(null);
        // The gamemode mirrors the server type.
        this.gamemode = this.serverType;
        this.lobbyName = packet.getLobbyName().orElse(null);
        this.map = packet.getMap().orElse(null);
        this.mode = packet.getMode().orElse(null);
        // Must stay the last write so isAvailable() never turns true before the fields are filled.
        this.available = true;
    }

    /** Reset cached state so the provider reports unavailable until the next packet. */
    void reset() {
        // Cleared first so a concurrent reader sees unavailable before the fields go null.
        this.available = false;
        this.serverName = null;
        this.serverType = null;
        this.gamemode = null;
        this.lobbyName = null;
        this.map = null;
        this.mode = null;
    }

    @Override public boolean isAvailable() { return available; }
    @Override @Nullable public String getServerName() { return serverName; }
    @Override @Nullable public String getServerType() { return serverType; }
    @Override @Nullable public String getGamemode() { return gamemode; }
    @Override @Nullable public String getLobbyName() { return lobbyName; }
    @Override @Nullable public String getMap() { return map; }
    @Override @Nullable public String getMode() { return mode; }
}
