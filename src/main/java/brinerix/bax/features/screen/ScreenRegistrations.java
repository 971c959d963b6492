/*
 * Registers this module's client screen hooks when it is constructed. Containers titled
 * "Commissions" and those matching the ender chest and backpack patterns are replaced with custom
 * screens. The storage title opens either the overlay or the menu screen, depending on the fancy
 * setting. Each replacement is gated by a config condition supplier. It also registers two
 * picture-in-picture renderers, the overlay's per-tick edit-mode handler and a reset on
 * disconnect.
 */
package brinerix.bax.features.screen;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;

import brinerix.bax.BaxClient;
import brinerix.bax.features.screen.commission.CommissionScreen;
import brinerix.bax.features.screen.storage.StorageConstants;
import brinerix.bax.features.screen.storage.StorageMenuScreen;
import brinerix.bax.features.screen.storage.StorageOverlayScreen;
import brinerix.bax.features.screen.storage.StoragePageCache;
import brinerix.bax.features.screen.storage.StoragePreviewRenderer;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.render.ItemPipRenderer;

@BaxModule("Screen Registrations")
public class ScreenRegistrations {

    public ScreenRegistrations() {

        // Matched by exact title string, whereas the storage registrations below use a title
        // predicate.
        ScreenReplacementRegistry.register("Commissions", CommissionScreen::new,
                () -> BaxClient.config.mining.commissions.commissionScreenEnabled
        );

        PictureInPictureRendererRegistry.register(ctx -> new StoragePreviewRenderer());
        PictureInPictureRendererRegistry.register(ctx -> new ItemPipRenderer());


        ScreenReplacementRegistry.register(
                title -> StorageConstants.EC_PATTERN.matcher(title).matches(),
                StorageOverlayScreen::new,
                () -> BaxClient.config.storage.enabled && !StorageOverlayScreen.skipNextOverlay
        );
        ScreenReplacementRegistry.register(
                title -> StorageConstants.BP_PATTERN.matcher(title).matches(),
                StorageOverlayScreen::new,
                () -> BaxClient.config.storage.enabled && !StorageOverlayScreen.skipNextOverlay
        );

        // All three storage registrations share one condition, so setting skipNextOverlay disables
        // every one of them together.
        ScreenReplacementRegistry.register(StorageConstants.STORAGE_TITLE,
                (handler, inv, title) -> BaxClient.config.storage.isFancy() ? new StorageOverlayScreen(handler, inv, title) : new StorageMenuScreen(handler, inv, title),
                () -> BaxClient.config.storage.enabled && !StorageOverlayScreen.skipNextOverlay
        );

        ClientTickEvents.END_CLIENT_TICK.register(StorageOverlayScreen::tickEditMode);

        // Clears cached storage pages and the skip flag so neither carries over to the next
        // connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            StoragePageCache.clear();
            StorageOverlayScreen.skipNextOverlay = false;
        });
    }

}
