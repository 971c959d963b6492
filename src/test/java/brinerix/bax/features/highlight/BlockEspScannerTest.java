/*
 * Checks block ESP with an enabled diamond-block entry and a diamond block placed near the player.
 * While the access check refuses, a full world render adds no geometry. Calling the scanner's
 * `render` directly still buffers it, and disabling the entry removes it. The finally block
 * removes the entry, turns the feature off, clears the block and empties the shared buffer.
 */
package brinerix.bax.features.highlight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import brinerix.bax.TestHost;
import brinerix.bax.utils.AuthUtils;
import brinerix.bax.utils.render.BaxGeometryBuffer;
import brinerix.bax.utils.render.BaxRenderer;

class BlockEspScannerTest {

    private static final BaxGeometryBuffer BUF = BaxGeometryBuffer.INSTANCE;

    /** Vertices buffered by one world render event, posted as WorldRendererMixin posts it. */
    private static int worldRenderVertices() {
        TestHost.worldFrame();
        // Adds depth-tested and x-ray vertex bytes, so geometry counts whether or not it is drawn
        // through walls.
        return BUF.getDepthVertexBytes() + BUF.getXrayVertexBytes();
    }

    @Test
    void blockEspFindsEnabledEntriesButIsDrawnOnlyBehindTheAccessCheck() {
        TestHost.boot();
        Minecraft mc = Minecraft.getInstance();
        HighlightConfig cfg = HighlightConfig.init();
        HighlightConfig.BlockEntry entry = new HighlightConfig.BlockEntry();
        entry.blockId = "diamond_block";
        BlockPos at = mc.player.blockPosition();
        BlockPos pos = new BlockPos(at.getX() + 3, at.getY() + 1, at.getZ() - 2);
        mc.level.setBlock(pos, Blocks.DIAMOND_BLOCK.defaultBlockState(), 3);
        try {
            // Baseline taken before the scanner has targets; equality with a later render shows
            // the gated path added nothing.
            int without = worldRenderVertices();
            cfg.blockEspEnabled = true;
            cfg.blockEntries.add(entry);
            BlockEspScanner.rebuildTargets();
            // The gated job: HighlightRenderer adds nothing while the access check refuses.
            assertFalse(AuthUtils.isAllowed());
            assertEquals(without, worldRenderVertices());

            BaxRenderer r = new BaxRenderer(mc.gameRenderer.mainCamera(), 0);
            BUF.clear();
            // Calling `render` directly skips the gate, and the geometry it buffers shows the
            // scanner did find the placed block.
            BlockEspScanner.get().render(r, 0.01f);
            assertTrue(BUF.hasGeometry());

            entry.enabled = false;
            // Once the entry is disabled, rebuilding drops it from the targets, so a direct render
            // buffers nothing.
            BlockEspScanner.rebuildTargets();
            BUF.clear();
            BlockEspScanner.get().render(r, 0.01f);
            assertFalse(BUF.hasGeometry());
        } finally {
            cfg.blockEntries.remove(entry);
            cfg.blockEspEnabled = false;
            mc.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            BUF.clear();
        }
    }
}
