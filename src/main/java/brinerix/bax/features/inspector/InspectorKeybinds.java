/*
 * Lets the inspect-item key open the entity inspector from any container screen, passing the
 * hovered slot's item, or null when the slot is empty.
 */
package brinerix.bax.features.inspector;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import brinerix.bax.mixin.client.ContainerScreenAccessor;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.AuthUtils;
import brinerix.bax.utils.KeybindHandler;

@BaxModule(value = "Inspector Keybinds")
public class InspectorKeybinds {

    public InspectorKeybinds() {
        // ScreenKeyboardEvents hooks belong to one screen instance, so a listener is attached to
        // each container screen after it initialises.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!(screen instanceof AbstractContainerScreen<?>)) return;

            ScreenKeyboardEvents.allowKeyPress(screen).register((s, event) -> {
                // Returning true lets the screen handle the key as usual; when AuthUtils refuses,
                // the binding is ignored completely.
                if (!AuthUtils.isAllowed()) return true;
                KeyMapping key = KeybindHandler.INSPECT_ITEM_KEY;
                if (key != null && !key.isUnbound() && key.matches(event)) {
                    ContainerScreenAccessor acc = (ContainerScreenAccessor) s;
                    Slot slot = acc.bax$getHoveredSlot();
                    ItemStack hovered = (slot != null && slot.hasItem()) ? slot.getItem() : null;
                    EntityInspectorScreen.openFromContainer((AbstractContainerScreen<?>) s, hovered);
                    // Returning false consumes the press so the container screen does not also act
                    // on it.
                    return false;
                }
                return true;
            });
        });
    }
}
