/*
 * Lets Enter, on the main keyboard or the keypad, finish auction steps. After any screen
 * initialises, and only while the option is on and HypixelData reports SkyBlock, a key filter is
 * attached to sign-edit screens and to container screens whose stripped title is one of four
 * auction create or confirm titles. On a sign, Enter closes the screen. In those containers, Enter
 * clicks the first slot whose item looks like a confirm button. A filter returns false to consume
 * the press and true to pass it on.
 */
package brinerix.bax.features.misc;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.AbstractSignEditScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

import brinerix.bax.BaxClient;
import brinerix.bax.data.HypixelData;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.InventoryUtils;
import brinerix.bax.utils.ItemUtils;
import brinerix.bax.utils.StringUtils;

@BaxModule("Auction House Enter")
public class AuctionHouseEnter {

    public AuctionHouseEnter() {
        // Runs once per opened screen, so the config and location checks happen when the screen
        // opens, not when a key is pressed.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!BaxClient.config.misc.auctionHouseEnter) return;
            if (!HypixelData.isOnSkyblock()) return;

            if (screen instanceof AbstractSignEditScreen) {
                ScreenKeyboardEvents.allowKeyPress(screen).register(this::onSignKeyPress);
            }

            if (screen instanceof AbstractContainerScreen<?>) {
                String title = StringUtils.noColorCodes(screen.getTitle().getString()).trim();
                if (title.equals("Create Auction") || title.equals("Create BIN Auction")
                        || title.equals("Confirm Auction") || title.equals("Confirm BIN Auction")) {
                    ScreenKeyboardEvents.allowKeyPress(screen).register(this::onConfirmKeyPress);
                }
            }
        });
    }

    /**
     * Closes the sign editor on Enter and returns false so the screen's own Enter handling does
     * not also run; every other key passes through.
     */
    private boolean onSignKeyPress(Screen screen, KeyEvent event) {
        if (event.key() != GLFW.GLFW_KEY_ENTER && event.key() != GLFW.GLFW_KEY_KP_ENTER) {
            return true;
        }

        screen.onClose();
        return false;
    }

    /**
     * Scans slots in menu order and clicks only the first non-empty item whose lore has one of two
     * confirm phrases or whose stripped name starts with "Confirm". If nothing matches, Enter
     * passes through unchanged.
     */
    private boolean onConfirmKeyPress(Screen screen, KeyEvent event) {
        if (event.key() != GLFW.GLFW_KEY_ENTER && event.key() != GLFW.GLFW_KEY_KP_ENTER) {
            return true;
        }

        // Needed for the pattern binding; this filter is only registered on container screens.
        if (!(screen instanceof AbstractContainerScreen<?> cs)) return true;
        AbstractContainerMenu menu = cs.getMenu();

        for (int i = 0; i < menu.slots.size(); i++) {
            ItemStack stack = menu.slots.get(i).getItem();
            if (stack.isEmpty()) continue;
            String name = StringUtils.noColorCodes(stack.getHoverName().getString()).trim();
            if (!(ItemUtils.loreContains(stack, "Click to confirm!")
                    || ItemUtils.loreContains(stack, "Click to submit!")
                    || name.startsWith("Confirm"))) continue;

            InventoryUtils.clickSlotAt(i);
            return false;
        }

        return true;
    }
}
