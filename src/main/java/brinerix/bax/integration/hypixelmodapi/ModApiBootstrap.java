package brinerix.bax.integration.hypixelmodapi;

import net.hypixel.modapi.HypixelModAPI;
import net.hypixel.modapi.packet.impl.clientbound.ClientboundPartyInfoPacket;
import net.hypixel.modapi.packet.impl.clientbound.ClientboundPlayerInfoPacket;
import net.hypixel.modapi.packet.impl.clientbound.event.ClientboundLocationPacket;

import brinerix.bax.Bax;
import brinerix.bax.data.LocationProvider;
import brinerix.bax.data.PartyProvider;
import brinerix.bax.data.PlayerInfoProvider;

/**
 * Wire up the Hypixel Mod API packet handlers and expose the providers backed by them.
 *
 * <p>The Bax-facing provider instances are stable; the mod-API calls reach into them
 * via the package-private behaviors inside each provider class.
 */
public final class ModApiBootstrap {

    /**
     * Null until init() runs; the getters and request/reset methods below assume init() has
     * already been called.
     */
    private static ModApiLocationProvider locationProvider;
    private static ModApiPartyProvider partyProvider;
    private static ModApiPlayerInfoProvider playerInfoProvider;
    /**
     * Cleared by reset() but never set or read.
     */
    private static boolean receivedHello = false;

    private ModApiBootstrap() {}

    /**
     * Create the providers and register the packet handlers.
     */
    public static void init() {
        Bax.LOGGER.info("Hypixel Mod API detected, registering handlers");

        // Providers are created before any handler is registered, so the method references below
        // never bind to null.
        locationProvider = new ModApiLocationProvider();
        partyProvider = new ModApiPartyProvider();
        playerInfoProvider = new ModApiPlayerInfoProvider();

        HypixelModAPI api = HypixelModAPI.getInstance();

        // Location: subscribe to the event packet so the server pushes location updates.
        api.subscribeToEventPacket(ClientboundLocationPacket.class);
        // The handler keeps this exact instance, so init() must run only once or the getters would
        // return providers the handlers no longer feed.
        api.createHandler(ClientboundLocationPacket.class, locationProvider::onLocationPacket);

        // Party + PlayerInfo: responses to client requests only.
        api.createHandler(ClientboundPartyInfoPacket.class, partyProvider::onPartyInfoPacket);
        api.createHandler(ClientboundPlayerInfoPacket.class, playerInfoProvider::onPlayerInfoPacket);
    }

    public static LocationProvider getLocationProvider() { return locationProvider; }
    public static PartyProvider getPartyProvider() { return partyProvider; }
    public static PlayerInfoProvider getPlayerInfoProvider() { return playerInfoProvider; }

    /** Request a fresh party list. */
    public static void requestPartyUpdate() {
        partyProvider.requestUpdate();
    }

    /** Request a fresh PlayerInfo packet. */
    public static void requestPlayerInfoUpdate() {
        playerInfoProvider.requestUpdate();
    }

    /** Reset all cached state. */
    public static void reset() {
        // Each provider reports unavailable after this until its next packet arrives.
        locationProvider.reset();
        partyProvider.reset();
        playerInfoProvider.reset();
        receivedHello = false;
    }
}
