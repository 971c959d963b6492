/*
 * Checks the Enter key in the auction house. On SkyBlock with the option on, Enter in a Confirm
 * BIN Auction menu clicks the confirm slot, and Enter on a sign screen closes it. With the option
 * off, or off SkyBlock, no click is sent. `enterInConfirmMenu` opens the menu the way the client
 * handles a server open, fills it, presses Enter and returns the server-bound lines.
 */
package brinerix.bax.features.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractSignEditScreen;
import net.minecraft.client.main.Main;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.bax.BaxClient;
import brinerix.bax.TestHost;
import brinerix.bax.event.EventBus;
import brinerix.bax.event.types.ScreenOpenEvent;
import brinerix.bax.features.screen.ScreenReplacementRegistry;

class AuctionHouseEnterTest {

    @Test
    void enterConfirmsBinAuctionAndClosesSignOnlyOnSkyblockWithOptionOn() {
        TestHost.boot();
        try {
            TestHost.skyblock("Hub", "Auction House");
            // The line carries sync id 71, slot 11 and button 0, so the confirm pane was clicked
            // and the filler in slot 0 was not.
            assertEquals(List.of("[SERVER] click 71 11 0 PICKUP"), enterInConfirmMenu(71));

            Minecraft.getInstance().setScreen(new AbstractSignEditScreen(Component.literal("Sign")) {});
            int mark = TestHost.mark();
            Main.pressKey(GLFW.GLFW_KEY_ENTER);
            // On a sign edit screen, Enter only closes the screen, logged as no screen.
            assertEquals(List.of("[SCREEN] none"), TestHost.since(mark));

            BaxClient.config.misc.auctionHouseEnter = false;
            // Each call uses a new sync id, so a click from an earlier menu could not be mistaken
            // for this one.
            assertEquals(List.of(), enterInConfirmMenu(72));
            BaxClient.config.misc.auctionHouseEnter = true;

            TestHost.skyblock(null, null);
            assertEquals(List.of(), enterInConfirmMenu(73));
        } finally {
            BaxClient.config.misc.auctionHouseEnter = true;
            Minecraft.getInstance().setScreen(null);
            TestHost.skyblock(null, null);
        }
    }

    /** Opens the confirm menu as the server does (filler in slot 0, confirm in 11), presses Enter; the clicks sent. */
    private static List<String> enterInConfirmMenu(int syncId) {
        Minecraft mc = Minecraft.getInstance();
        Component title = Component.literal("§8Confirm BIN Auction");
        // The open event is posted first, so features keyed on the menu title see it before the
        // screen exists.
        EventBus.post(new ScreenOpenEvent(title.getString()));
        CallbackInfo ci = new CallbackInfo();
        // A registered replacement may cancel `ci` and open its own screen; only when none does is
        // the vanilla container screen created.
        ScreenReplacementRegistry.tryReplace(MenuType.GENERIC_9x3, mc, syncId, title, ci);
        if (!ci.isCancelled()) MenuScreens.create(MenuType.GENERIC_9x3, mc, syncId, title);
        ItemStack confirm = new ItemStack(Items.STAINED_GLASS_PANE.lime());
        confirm.set(DataComponents.LORE, new ItemLore(List.of(Component.literal("§eClick to confirm!"))));
        mc.player.containerMenu.getSlot(0).set(new ItemStack(Items.BARRIER));
        mc.player.containerMenu.getSlot(11).set(confirm);
        int mark = TestHost.mark();
        Main.pressKey(GLFW.GLFW_KEY_ENTER);
        // Closing the screen here means each call, and the sign check after it, starts with no
        // menu open.
        mc.setScreen(null);
        return TestHost.since(mark).stream().filter(line -> line.startsWith("[SERVER]")).toList();
    }
}
