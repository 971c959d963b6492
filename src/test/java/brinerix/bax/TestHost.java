package brinerix.bax;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

import com.mojang.authlib.GameProfile;

import brinerix.bax.event.EventBus;
import brinerix.bax.event.types.WorldRenderEvent;
import brinerix.bax.utils.render.BaxFlushDispatcher;
import brinerix.bax.utils.render.BaxGeometryBuffer;
import brinerix.bax.utils.render.BaxTextBuffer;

/**
 * Boots the mod once per JVM through the host stand-in, as the start does, with the config folder
 * in a temporary folder and the Bax API stand-in on a free loopback port serving {@link #API_DATA}.
 */
public final class TestHost {

    /**
     * Set once per JVM by the static block; every test shares these folders and the booted client.
     */
    public static final Path CONFIG;
    public static final Path API_DATA;

    static {
        try {
            // A fresh temporary root each run, so config written by one run never reaches the
            // next.
            Path root = Files.createTempDirectory("bax-test");
            CONFIG = root.resolve("config");
            API_DATA = Files.createDirectories(root.resolve("api"));
            // The second entry has no coordinates and an empty description, to cover an NPC
            // without a position.
            Files.writeString(API_DATA.resolve("npcs.json"), """
                    [{"name":"Banker","island":"Hub","warp_command":"hub","x":-2.5,"y":70,"z":-68.5,"description":"Bank"},
                     {"name":"Elizabeth","island":"Community Center","warp_command":"elizabeth","description":""}]
                    """);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Both properties must be set before Main.boot, which reads them while the mod starts.
        System.setProperty("fabric.configDir", CONFIG.toString());
        System.setProperty("bax.apiStub", API_DATA.toString());
        Main.boot();
    }

    private TestHost() {}

    /** Boots the mod (the first call does; later ones return at once). */
    public static void boot() {}

    /** Where the printed output stands now, for {@link #since(int)}. */
    public static int mark() {
        // The index the next printed line will have.
        return Main.OUTPUT.size();
    }

    /** The lines printed since the mark. */
    public static List<String> since(int mark) {
        // Locks the list so that a line printed from another thread cannot change it while the
        // slice is copied.
        synchronized (Main.OUTPUT) {
            // Copied because subList is a live view of the shared list.
            return new ArrayList<>(Main.OUTPUT.subList(mark, Main.OUTPUT.size()));
        }
    }

    /**
     * Shows the player what Hypixel shows on SkyBlock (the brand, a SKYBLOCK sidebar with the
     * location row, the tab list's Area and Profile widgets), then ticks past the join delay;
     * a null area leaves SkyBlock and Hypixel instead.
     */
    public static void skyblock(String area, String location) {
        Minecraft mc = Minecraft.getInstance();
        // The brand is what marks Hypixel; a null area sets a non-Hypixel brand.
        mc.getConnection().setServerBrand(area == null ? "vanilla" : "Hypixel BungeeCord");
        Scoreboard board = mc.level.getScoreboard();
        // A null objective clears the sidebar slot, so no SKYBLOCK title is shown.
        Objective sidebar = area == null ? null : new Objective(Component.literal("§e§lSKYBLOCK"));
        board.setDisplayObjective(DisplaySlot.SIDEBAR, sidebar);
        if (sidebar != null) board.setScore(" §7⏣ §b" + location, sidebar, 1);
        // Rows from an earlier call are named with a leading "!", so they are removed before new
        // ones are added.
        mc.getConnection().getOnlinePlayers().removeIf(p -> p.getProfile().name().startsWith("!"));
        if (area != null) {
            String[] rows = {"§b§lArea: §7" + area, "§e§lProfile: §aApple"};
            for (int i = 0; i < rows.length; i++) {
                // Named "!A-0", "!A-1" and so on, so the next call can find and remove them.
                PlayerInfo row = new PlayerInfo(new GameProfile(UUID.randomUUID(), "!A-" + i));
                row.setTabListDisplayName(Component.literal(rows[i]));
                mc.getConnection().getOnlinePlayers().add(row);
            }
        }
        // Twenty-five ticks, each with a frame, to get past the join delay before the data is
        // read.
        ticks(25);
    }

    /** Waits up to five seconds for work on other threads (the Bax API's answers) to be done. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Five billion nanoseconds is five seconds. The condition is polled every 20 ms, and the
        // test fails when time runs out.
        for (long end = System.nanoTime() + 5_000_000_000L; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.nanoTime() < end, "timed out");
        }
    }

    /** One frame's world pass as WorldRendererMixin runs it: clear the buffers, capture the camera, post. */
    public static void worldFrame() {
        Minecraft mc = Minecraft.getInstance();
        // Cleared first, so hasGeometry only sees what this frame buffered.
        BaxGeometryBuffer.INSTANCE.clear();
        BaxTextBuffer.INSTANCE.clear();
        float tick = mc.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        // The camera is captured before the event is posted, in the same order the mixin uses.
        BaxFlushDispatcher.captureCamera(mc.gameRenderer.mainCamera(), tick, new CameraRenderState());
        EventBus.post(new WorldRenderEvent(mc.gameRenderer.mainCamera(), tick));
    }

    /** Runs n client ticks, each followed by a frame, as the start's loop does. */
    public static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            Main.tick();
            Main.frame();
        }
    }
}
