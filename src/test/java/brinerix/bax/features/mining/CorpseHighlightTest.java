/*
 * Checks that an armor stand wearing a head named Vanguard Helmet, in the Glacite Mineshafts area,
 * is drawn only into the x-ray buffer. One world frame with the highlight on must produce x-ray
 * indices and no depth-tested ones. A frame with the option off must produce none. The finally
 * block turns the option back on, strips and discards the stand, clears the buffer and leaves
 * SkyBlock.
 */
package brinerix.bax.features.mining;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import brinerix.bax.BaxClient;
import brinerix.bax.TestHost;
import brinerix.bax.utils.render.BaxGeometryBuffer;

class CorpseHighlightTest {

    @Test
    void vanguardCorpseInMineshaftIsDrawnThroughWallsOnlyWhenEnabled() {
        TestHost.boot();
        Minecraft mc = Minecraft.getInstance();
        ArmorStand stand = new ArmorStand(mc.level, 10, 60, 10);
        ItemStack helmet = new ItemStack(Items.PLAYER_HEAD);
        helmet.set(DataComponents.CUSTOM_NAME, Component.literal("§bVanguard Helmet"));
        stand.setItemSlot(EquipmentSlot.HEAD, helmet);
        mc.level.addEntity(stand);
        var cfg = BaxClient.config.mining.corpseHighlight;
        try {
            TestHost.skyblock("Mineshaft", "Glacite Mineshafts");
            TestHost.worldFrame();
            // Geometry only in the x-ray part means the corpse is drawn through walls, never
            // depth-tested.
            assertTrue(BaxGeometryBuffer.INSTANCE.getXrayIndexCount() > 0);
            assertEquals(0, BaxGeometryBuffer.INSTANCE.getDepthIndexCount());

            cfg.enabled = false;
            TestHost.worldFrame();
            assertEquals(0, BaxGeometryBuffer.INSTANCE.getXrayIndexCount());
        } finally {
            cfg.enabled = true;
            stand.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            stand.discard();
            // The shared buffer is emptied so later tests start from zero counts.
            BaxGeometryBuffer.INSTANCE.clear();
            TestHost.skyblock(null, null);
        }
    }
}
