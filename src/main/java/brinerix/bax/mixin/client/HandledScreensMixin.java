/*
 * On every menu screen creation, posts a ScreenOpenEvent with the title as a plain string. It then
 * hands the call to ScreenReplacementRegistry, which gets the cancellable callback and so can stop
 * the vanilla screen from being created.
 */
package brinerix.bax.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.bax.event.EventBus;
import brinerix.bax.event.types.ScreenOpenEvent;
import brinerix.bax.features.screen.ScreenReplacementRegistry;

@Mixin(MenuScreens.class)
public class HandledScreensMixin {
    @Inject(method = "create", at = @At("HEAD"), cancellable = true)
    private static void bax$interceptScreenOpen(
            MenuType<?> type,
            Minecraft client,
            int syncId,
            Component title,
            CallbackInfo ci
    ) {
        // The event is posted before replacement is tried, so listeners see the title even when
        // the screen is replaced.
        EventBus.post(new ScreenOpenEvent(title.getString()));
        ScreenReplacementRegistry.tryReplace(type, client, syncId, title, ci);
    }
}
