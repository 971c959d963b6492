/*
 * Tracks whether the client is on Hypixel and on SkyBlock, and the current island, location and
 * profile, and posts events when any of them changes. initProviders picks Mod API-backed providers
 * when that mod is loaded, or else a scoreboard location provider and no-op party and player
 * providers; it has to run before tick, which calls the location and party providers. tick runs
 * the detectors in a fixed order, because each one reads the result of the one before it. It then
 * compares the results with the prev fields, posts events and copies the current values into prev.
 * onJoin pauses detection, and losing the world or disconnecting clears all state.
 */
package brinerix.bax.data;

import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import brinerix.bax.data.provider.NoOpPartyProvider;
import brinerix.bax.data.provider.NoOpPlayerInfoProvider;
import brinerix.bax.data.provider.ScoreboardLocationProvider;
import brinerix.bax.event.EventBus;
import brinerix.bax.event.types.IslandChangeEvent;
import brinerix.bax.event.types.LocationChangeEvent;
import brinerix.bax.event.types.PartyUpdateEvent;
import brinerix.bax.event.types.ProfileJoinEvent;
import brinerix.bax.event.types.SkyblockJoinEvent;
import brinerix.bax.event.types.SkyblockLeaveEvent;
import brinerix.bax.integration.hypixelmodapi.ModApiBootstrap;

public final class HypixelData {

    private static boolean onHypixel = false;
    private static boolean onSkyblock = false;
    private static Island currentIsland = Island.UNKNOWN;
    private static Location currentLocation = null;
    private static String currentProfile = "";

    /**
     * Snapshot from the end of the last detecting tick, used only to spot transitions.
     */
    private static boolean prevOnSkyblock = false;
    private static Island prevIsland = Island.UNKNOWN;
    private static Location prevLocation = null;
    private static String prevProfile = "";

    private static boolean prevInParty = false;
    private static java.util.List<UUID> prevPartyMembers = java.util.Collections.emptyList();

    private static final String LOCATION_PREFIX = "\u23E3 ";

    /**
     * Number of remaining tick calls to skip before detection resumes.
     */
    private static int detectionDelay = 0;

    private static LocationProvider locationProvider;
    private static PartyProvider partyProvider;
    private static PlayerInfoProvider playerInfoProvider;

    private static boolean modApiAvailable = false;

    private HypixelData() {}

    public static void initProviders() {
        if (FabricLoader.getInstance().isModLoaded("hypixel-mod-api")) {
            modApiAvailable = true;
            ModApiBootstrap.init();
            locationProvider = ModApiBootstrap.getLocationProvider();
            partyProvider = ModApiBootstrap.getPartyProvider();
            playerInfoProvider = ModApiBootstrap.getPlayerInfoProvider();
        } else {
            locationProvider = new ScoreboardLocationProvider();
            partyProvider = new NoOpPartyProvider();
            playerInfoProvider = new NoOpPlayerInfoProvider();
        }
    }

    public static void tick() {
        Minecraft client = Minecraft.getInstance();

        // Without a world or player, state is cleared on every call, so after rejoining, the join,
        // island and profile events fire again.
        if (client.level == null || client.player == null) {
            reset();
            return;
        }

        // While counting down, nothing is detected and no events fire.
        if (detectionDelay > 0) {
            detectionDelay--;
            return;
        }

        // Order matters: detectSkyblock reads onHypixel, detectIsland reads onSkyblock, and
        // detectLocation reads currentIsland.
        detectHypixel();
        detectSkyblock();
        detectIsland();
        detectLocation();
        detectProfile();

        // Fire events on state transitions
        if (onSkyblock && !prevOnSkyblock) {
            EventBus.post(new SkyblockJoinEvent());
        } else if (!onSkyblock && prevOnSkyblock) {
            // Leaving SkyBlock also zeroes the action bar stats.
            ActionBarData.reset();
            EventBus.post(new SkyblockLeaveEvent());
        }

        // Moving to UNKNOWN posts nothing but still updates prevIsland, so HUB, then UNKNOWN, then
        // HUB posts IslandChangeEvent(UNKNOWN, HUB).
        if (currentIsland != prevIsland && currentIsland != Island.UNKNOWN) {
            EventBus.post(new IslandChangeEvent(prevIsland, currentIsland));
        }

        // Locations are compared by reference, not with equals.
        if (currentLocation != prevLocation && currentLocation != null) {
            EventBus.post(new LocationChangeEvent(prevLocation, currentLocation));
        }

        if (!currentProfile.equals(prevProfile) && !currentProfile.isEmpty()) {
            EventBus.post(new ProfileJoinEvent(currentProfile));
        }

        // Party state change detection
        if (partyProvider.isAvailable()) {
            boolean nowInParty = partyProvider.isInParty();
            java.util.List<UUID> nowMembers = partyProvider.getMembers();
            // Unlike the other prev fields, the party snapshot changes only when an event fires,
            // and it is copied so later changes to the provider's list cannot affect the
            // comparison.
            if (nowInParty != prevInParty || !nowMembers.equals(prevPartyMembers)) {
                EventBus.post(new PartyUpdateEvent(nowInParty, partyProvider.getLeader(), nowMembers));
                prevInParty = nowInParty;
                prevPartyMembers = new java.util.ArrayList<>(nowMembers);
            }
        }

        // Update previous state
        prevOnSkyblock = onSkyblock;
        prevIsland = currentIsland;
        prevLocation = currentLocation;
        prevProfile = currentProfile;
    }

    public static void onJoin() {
        // Skips detection for the next 20 tick calls, and asks the Mod API for fresh party and
        // player data when it is present.
        detectionDelay = 20;
        if (modApiAvailable) {
            ModApiBootstrap.requestPartyUpdate();
            ModApiBootstrap.requestPlayerInfoUpdate();
        }
    }

    public static void onDisconnect() {
        reset();
    }

    private static void detectHypixel() {
        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() == null) { onHypixel = false; return; }
        String brand = client.getConnection().serverBrand();
        // Any server brand containing "hypixel" in any letter case counts.
        onHypixel = brand != null && brand.toLowerCase().contains("hypixel");
    }

    private static void detectSkyblock() {
        if (!onHypixel) { onSkyblock = false; return; }

        // The provider's gamemode wins when it gives one; only null falls back to the scoreboard
        // title, which accepts either spelling.
        String gamemode = locationProvider.getGamemode();
        if (gamemode != null) {
            onSkyblock = "SKYBLOCK".equals(gamemode);
            return;
        }

        String title = ScoreboardData.getTitle();
        onSkyblock = title.contains("SKYBLOCK") || title.contains("SKIBLOCK");
    }

    private static void detectIsland() {
        if (!onSkyblock) { currentIsland = Island.UNKNOWN; return; }

        // A null or unrecognised map falls back to the tab widgets; if nothing is recognised there
        // either, the previous island is kept.
        String map = locationProvider.getMap();
        if (map != null) {
            Island detected = Island.fromAreaName(map);
            if (detected != Island.UNKNOWN) {
                currentIsland = detected;
                return;
            }
        }

        String areaName = null;

        if (TabWidget.AREA.isActive()) {
            java.util.List<String> lines = TabWidget.AREA.getLines();
            if (!lines.isEmpty() && lines.get(0).startsWith("Area: ")) {
                // substring(6) drops the "Area: " prefix; the dungeon branch drops the 9
                // characters of "Dungeon: ".
                areaName = lines.get(0).substring(6).trim();
            }
        } else if (TabWidget.DUNGEON.isActive()) {
            java.util.List<String> lines = TabWidget.DUNGEON.getLines();
            if (!lines.isEmpty() && lines.get(0).startsWith("Dungeon: ")) {
                areaName = lines.get(0).substring(9).trim();
            }
        }

        if (areaName != null) {
            Island detected = Island.fromAreaName(areaName);
            if (detected != Island.UNKNOWN) {
                currentIsland = detected;
            }
        }
    }

    private static void detectLocation() {
        if (!onSkyblock || currentIsland == Island.UNKNOWN) { currentLocation = null; return; }

        // The first scoreboard line that contains the prefix decides; the text after the prefix,
        // trimmed, is looked up on the current island.
        for (String line : ScoreboardData.getLines()) {
            if (!line.contains(LOCATION_PREFIX)) continue;
            String name = line.substring(line.indexOf(LOCATION_PREFIX) + LOCATION_PREFIX.length()).trim();
            currentLocation = currentIsland.findLocation(name);
            return;
        }
        currentLocation = null;
    }

    private static void detectProfile() {
        if (!onSkyblock) { currentProfile = ""; return; }
        // When the widget or a "Profile: " header is missing, the last known profile is kept.
        if (!TabWidget.PROFILE.isActive()) return;
        java.util.List<String> lines = TabWidget.PROFILE.getLines();
        if (lines.isEmpty()) return;
        String header = lines.get(0);
        if (header.startsWith("Profile: ")) {
            currentProfile = header.substring(9).trim();
        }
    }

    /**
     * Clearing the prev fields too means a disconnect posts no SkyblockLeaveEvent; detectionDelay
     * is not reset here.
     */
    private static void reset() {
        onHypixel = false;
        onSkyblock = false;
        currentIsland = Island.UNKNOWN;
        currentLocation = null;
        currentProfile = "";
        prevOnSkyblock = false;
        prevIsland = Island.UNKNOWN;
        prevLocation = null;
        prevProfile = "";

        prevInParty = false;
        prevPartyMembers = java.util.Collections.emptyList();

        if (modApiAvailable) {
            ModApiBootstrap.reset();
        }
    }

    public static boolean isOnHypixel() { return onHypixel; }
    public static boolean isOnSkyblock() { return onSkyblock; }
    public static Island getCurrentIsland() { return currentIsland; }
    public static Location getCurrentLocation() { return currentLocation; }
    public static String getCurrentProfile() { return currentProfile; }

    public static PartyProvider getPartyProvider() { return partyProvider; }
    public static PlayerInfoProvider getPlayerInfoProvider() { return playerInfoProvider; }
    public static LocationProvider getLocationProvider() { return locationProvider; }

}
