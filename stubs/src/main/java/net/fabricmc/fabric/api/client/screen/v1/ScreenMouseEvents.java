// Stand-in for Fabric API's ScreenMouseEvents (not the real library): only what Bax uses; Main.click and Main.scroll fire them.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public final class ScreenMouseEvents {
    private static final Map<Screen, Event<AllowMouseClick>> ALLOW_MOUSE_CLICK = new WeakHashMap<>();
    private static final Map<Screen, Event<BeforeMouseScroll>> BEFORE_MOUSE_SCROLL = new WeakHashMap<>();

    /** The screen's own event: the click reaches the screen only when no listener returns false. */
    public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return ALLOW_MOUSE_CLICK.computeIfAbsent(screen, s -> new Event<>(listeners -> (sc, event) -> {
            for (AllowMouseClick l : listeners) if (!l.allowMouseClick(sc, event)) return false;
            return true;
        }));
    }

    public static Event<BeforeMouseScroll> beforeMouseScroll(Screen screen) {
        return BEFORE_MOUSE_SCROLL.computeIfAbsent(screen, s -> new Event<>(listeners -> (sc, x, y, h, v) -> {
            for (BeforeMouseScroll l : listeners) l.beforeMouseScroll(sc, x, y, h, v);
        }));
    }

    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent event);
    }

    public interface BeforeMouseScroll {
        void beforeMouseScroll(Screen screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount);
    }
}
