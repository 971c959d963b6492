/*
 * Static pass-throughs to the one Minecraft client instance, each reading or setting one piece of
 * its live state (player, level, open screen, window GUI size, clipboard) at call time, so nothing
 * is cached and a result is only as current as the call.
 */
package brinerix.bax.utils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

/**
 * Short pass-throughs to {@link Minecraft#getInstance()}.
 */
public final class McClient {

    private McClient() {}

    public static Minecraft mc() {
        return Minecraft.getInstance();
    }

    public static LocalPlayer player() {
        return mc().player;
    }

    public static ClientLevel level() {
        return mc().level;
    }

    public static Screen screen() {
        return mc().screen;
    }

    /** A null screen closes the open one. */
    public static void showScreen(Screen screen) {
        mc().setScreen(screen);
    }

    public static int scaledWidth() {
        // Width in GUI units rather than window pixels, so a 1920-pixel-wide window at GUI scale 2
        // gives 960.
        return mc().getWindow().getGuiScaledWidth();
    }

    public static int scaledHeight() {
        return mc().getWindow().getGuiScaledHeight();
    }

    /** Window pixels per GUI unit. */
    public static double guiScale() {
        return mc().getWindow().getGuiScale();
    }

    public static String clipboard() {
        return mc().keyboardHandler.getClipboard();
    }

    public static void setClipboard(String text) {
        mc().keyboardHandler.setClipboard(text);
    }
}
