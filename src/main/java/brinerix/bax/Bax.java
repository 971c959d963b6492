/*
 * Common entry point holding the mod's shared logger; at startup it logs uncaught exceptions from
 * threads lacking their own handler, with the thread's name.
 */
package brinerix.bax;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Bax implements ModInitializer {
    public static final String MOD_ID = "bax";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> LOGGER.error("uncaught in {}", t.getName(), e));
    }
}
