package brinerix.bax;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;

/**
 * Boots the mod once per JVM through the host stand-in, as the start does, with the config folder
 * in a temporary folder and the Bax API stand-in on a free loopback port serving {@link #API_DATA}.
 */
public final class TestHost {

    public static final Path CONFIG;
    public static final Path API_DATA;

    static {
        try {
            Path root = Files.createTempDirectory("bax-test");
            CONFIG = root.resolve("config");
            API_DATA = Files.createDirectories(root.resolve("api"));
            Files.writeString(API_DATA.resolve("npcs.json"), """
                    [{"name":"Banker","island":"Hub","warp_command":"hub","x":-2.5,"y":70,"z":-68.5,"description":"Bank"},
                     {"name":"Elizabeth","island":"Community Center","warp_command":"elizabeth","description":""}]
                    """);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("fabric.configDir", CONFIG.toString());
        System.setProperty("bax.apiStub", API_DATA.toString());
        Main.boot();
    }

    private TestHost() {}

    /** Boots the mod (the first call does; later ones return at once). */
    public static void boot() {}

    /** Where the printed output stands now, for {@link #since(int)}. */
    public static int mark() {
        return Main.OUTPUT.size();
    }

    /** The lines printed since the mark. */
    public static List<String> since(int mark) {
        synchronized (Main.OUTPUT) {
            return new ArrayList<>(Main.OUTPUT.subList(mark, Main.OUTPUT.size()));
        }
    }

    /** Runs n client ticks, each followed by a frame, as the start's loop does. */
    public static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            Main.tick();
            Main.frame();
        }
    }
}
