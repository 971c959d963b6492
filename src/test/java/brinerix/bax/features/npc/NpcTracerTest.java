/*
 * Puts the player on the Hub, makes the Banker the only NPC target, renders one world frame and
 * reads the x-ray geometry buffer back to check where the tracer line ends. The finally block
 * clears the target, the buffer and the SkyBlock location so no later frame draws it.
 */
package brinerix.bax.features.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;

import brinerix.bax.TestHost;
import brinerix.bax.utils.render.BaxGeometryBuffer;

class NpcTracerTest {

    @Test
    void singleTargetOnItsIslandDrawsTracerFromAheadOfCameraToAboveTheNpc() {
        TestHost.boot();
        Minecraft mc = Minecraft.getInstance();
        try {
            TestHost.skyblock("Hub", "Village");
            NpcFinder.setTargets(List.of(new NpcData("Banker", "Hub", "hub", -2.5, 70, -68.5, "Bank")));
            TestHost.worldFrame();

            // One line: a quad whose first two corners sit 2 blocks along the look, the last two a block above the NPC.
            assertEquals(6, BaxGeometryBuffer.INSTANCE.getXrayIndexCount());
            ByteBuffer v = BaxGeometryBuffer.INSTANCE.getXrayVertexData();
            var look = mc.player.getLookAngle().scale(2);
            // Byte 8 is the third float of the first vertex, its z. The third vertex starts at
            // byte 32, so each vertex takes 16 bytes and bytes 32, 36 and 40 are its x, y and z.
            assertEquals(look.z, v.getFloat(8), 0.02);
            assertEquals(-2.5, v.getFloat(32), 0.02);
            // 71 is the Banker's y of 70 plus one block; the 0.02 margin allows for float
            // rounding.
            assertEquals(71, v.getFloat(36), 0.02);
            assertEquals(-68.5, v.getFloat(40), 0.02);
        } finally {
            NpcFinder.clearTarget();
            BaxGeometryBuffer.INSTANCE.clear();
            TestHost.skyblock(null, null);
        }
    }
}
