package brinerix.bax.features.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.bax.utils.StringUtils;

/**
 * Chest menus whose title matches a registration open the mod's own screen instead of the vanilla
 * one. HandledScreensMixin asks here each time the server opens a menu.
 */
public final class ScreenReplacementRegistry {

    @FunctionalInterface
    public interface ScreenFactory {
        Screen create(ChestMenu handler, Inventory playerInventory, Component title);
    }

    private record Registration(Predicate<String> titleMatches, ScreenFactory factory, BooleanSupplier enabled) {
    }

    private static final List<Registration> registrations = new ArrayList<>();

    private ScreenReplacementRegistry() {}

    /**
     * Exact comparison against the cleaned title, so the string must be given without colour codes
     * or surrounding spaces.
     */
    public static void register(String exactTitle, ScreenFactory factory, BooleanSupplier enabled) {
        register(exactTitle::equals, factory, enabled);
    }

    /** Titles are tested without colour codes and trimmed. */
    public static void register(Predicate<String> titleMatches, ScreenFactory factory, BooleanSupplier enabled) {
        // Registrations are tested in the order they are added, and the first enabled match wins.
        registrations.add(new Registration(titleMatches, factory, enabled));
    }

    /**
     * Opens the screen of the first registration whose title matches and that is enabled now,
     * then cancels the vanilla screen. The menu is built as the game builds it for this type and
     * becomes the player's open menu; menus that are not chests stay vanilla.
     */
    public static void tryReplace(MenuType<?> type, Minecraft client, int syncId, Component title, CallbackInfo ci) {
        // getString() drops styling but keeps legacy § codes inside the text, hence the extra
        // strip. The factory still receives the original title.
        String cleanTitle = StringUtils.noColorCodes(title.getString()).trim();
        for (Registration registration : registrations) {
            // enabled is asked on every opening, so a config toggle takes effect the next time a
            // menu opens.
            if (!registration.titleMatches().test(cleanTitle) || !registration.enabled().getAsBoolean()) continue;
            Inventory inventory = client.player.getInventory();
            // A non-chest menu returns at once without trying later registrations, and the vanilla
            // screen opens.
            if (!(type.create(syncId, inventory) instanceof ChestMenu menu)) return;
            // Setting this before the screen lets later slot packets for this syncId reach the
            // replaced menu.
            client.player.containerMenu = menu;
            client.setScreen(registration.factory().create(menu, inventory, title));
            ci.cancel();
            return;
        }
    }
}
