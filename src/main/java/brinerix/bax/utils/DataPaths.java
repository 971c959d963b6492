package brinerix.bax.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import brinerix.bax.Bax;

/**
 * Data files kept in the mod's config folder, {@code <config>/bax/}. The folder is created when
 * this class loads, so callers can write without creating it.
 */
public final class DataPaths {

    private static final Path DIR = FabricLoader.getInstance().getConfigDir().resolve("bax");

    /**
     * Both paths are resolved when the class loads, after the static block below has tried to
     * create the folder.
     */
    public static final Path HOPPITY = DIR.resolve("hoppity.json");
    public static final Path STORAGE = DIR.resolve("storage.json");

    static {
        try {
            Files.createDirectories(DIR);
        } catch (IOException e) {
            // Failure is only logged, so later writes into the folder fail with their own errors.
            Bax.LOGGER.warn("could not create {}: {}", DIR, e.getMessage());
        }
    }

    private DataPaths() {}
}
