/*
 * Drives the slot-lock keybind through a real chest screen. It binds the key to L, opens a
 * three-row chest the way the screen-open hook does, then picks slots by moving the cursor over
 * them, drawing a frame and pressing L. Each press should flip the slot's place in the saved set
 * of locked slots, write the config file and play one pickup sound, except over the last hotbar
 * slot, which is never locked. The finally block unbinds the key, parks the cursor and closes the
 * screen so later tests start clean.
 */
package brinerix.bax.features.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.blaze3d.platform.InputConstants;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.bax.BaxClient;
import brinerix.bax.TestHost;
import brinerix.bax.event.EventBus;
import brinerix.bax.event.types.ScreenOpenEvent;
import brinerix.bax.features.screen.ScreenReplacementRegistry;
import brinerix.bax.utils.KeybindHandler;

class SlotLockingTest {

    /**
     * The host's log line for the sound of a lock toggle; counting these tells real toggles from
     * ignored presses.
     */
    private static final String SOUND = "[SOUND] minecraft:entity.experience_orb.pickup";

    @Test
    void slotLockKeyTogglesHoveredInventorySlotAndSavesButNeverSlot8() throws Exception {
        TestHost.boot();
        Minecraft mc = Minecraft.getInstance();
        KeybindHandler.SLOT_LOCK_KEY.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_L));
        try {
            Component title = Component.literal("Chest");
            EventBus.post(new ScreenOpenEvent(title.getString()));
            CallbackInfo ci = new CallbackInfo();
            // If the replacement registry cancels the callback it has opened its own screen; only
            // otherwise is the vanilla chest screen built.
            ScreenReplacementRegistry.tryReplace(MenuType.GENERIC_9x3, mc, 5, title, ci);
            if (!ci.isCancelled()) MenuScreens.create(MenuType.GENERIC_9x3, mc, 5, title);
            int mark = TestHost.mark();

            pressOver(mc, 30); // 27 chest slots, then the main inventory: container slot 12
            // Menu slot 30 is 27 + 3, the fourth main-inventory slot, and main inventory starts at
            // container index 9, so the lock is stored as 12.
            assertTrue(BaxClient.config.lockedSlotIndices.contains(12));
            // The file on disk, not just the in-memory config, must list 12, so a toggle saves at
            // once.
            String saved = Files.readString(TestHost.CONFIG.resolve("bax/bax.json"));
            assertTrue(JsonParser.parseString(saved).getAsJsonObject().getAsJsonArray("lockedSlotIndices").contains(new JsonPrimitive(12)), saved);

            pressOver(mc, 30);
            assertFalse(BaxClient.config.lockedSlotIndices.contains(12));
            pressOver(mc, 62); // the last hotbar slot: container slot 8
            assertFalse(BaxClient.config.lockedSlotIndices.contains(8));
            // Two sounds, for locking and unlocking slot 12; the press over slot 8 changes nothing
            // and plays none.
            assertEquals(2, TestHost.since(mark).stream().filter(SOUND::equals).count());
        } finally {
            KeybindHandler.SLOT_LOCK_KEY.setKey(InputConstants.UNKNOWN);
            mc.mouseHandler.bax$setCursorPos(0, 0);
            mc.setScreen(null);
        }
    }

    /** Moves the cursor over the menu slot (the 176x166 image centred on the 640x360 GUI, scale 2), draws a frame, presses L. */
    private static void pressOver(Minecraft mc, int menuSlot) {
        Slot slot = mc.player.containerMenu.getSlot(menuSlot);
        // Worked: (640 - 176) / 2 = 232 and (360 - 166) / 2 = 97 give the image's top-left corner,
        // adding the slot's offset plus 8 reaches the middle of the slot, and doubling turns GUI
        // units into window pixels at scale 2.
        mc.mouseHandler.bax$setCursorPos(2 * (232 + slot.x + 8), 2 * (97 + slot.y + 8));
        Main.frame();
        Main.pressKey(GLFW.GLFW_KEY_L);
    }
}
