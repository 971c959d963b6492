package brinerix.bax.features.highlight;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

import brinerix.bax.data.HypixelData;
import brinerix.bax.data.Island;
import brinerix.bax.utils.render.BaxRenderer;
import brinerix.bax.utils.render.World3DRenderer;

/**
 * Block ESP: finds the blocks named by the enabled {@link HighlightConfig.BlockEntry} entries
 * around the player and outlines each in its entry's colour, through walls.
 *
 * <p>Scanning is not done every frame. The found positions are kept and scanned again when the
 * targets are rebuilt, the world changes or the island changes. HighlightRenderer calls render
 * only behind the access check.
 */
public class BlockEspScanner {

    private static final Minecraft client = Minecraft.getInstance();
    /** Blocks scanned in each direction from the player's block. */
    private static final int SCAN_RADIUS = 32;

    /**
     * Kept after Block ESP is turned off. When it is turned on again, the old results are drawn
     * until the level or island changes or the targets are rebuilt.
     */
    private static BlockEspScanner instance;

    private record Found(AABB box, int color) {}

    private final List<Found> found = new ArrayList<>();
    /** The level and island of the last scan; a different one on render triggers a new scan. */
    private Level scannedLevel;
    private Island scannedIsland;

    /**
     * The scanner while Block ESP is on (the highlight config is loaded and its global toggle is
     * set), else null.
     */
    public static BlockEspScanner get() {
        HighlightConfig cfg = HighlightConfig.get();
        if (cfg == null || !cfg.blockEspEnabled) return null;
        if (instance == null) instance = new BlockEspScanner();
        return instance;
    }

    /** Re-reads the block entries and scans again; the settings screen calls this after each change. */
    public static void rebuildTargets() {
        BlockEspScanner scanner = get();
        if (scanner != null) scanner.scan();
    }

    public void render(BaxRenderer r, float lineHW) {
        // The level is compared by identity, so any new level object causes a scan. Blocks placed
        // or broken later are not seen until a rescan.
        if (client.level != scannedLevel || HypixelData.getCurrentIsland() != scannedIsland) scan();
        for (Found f : found) {
            World3DRenderer.drawOutlinedBox(r.camPos(), f.box(), f.color(), true, lineHW);
        }
    }

    private void scan() {
        found.clear();
        // Recorded before the early returns, so a scan that finds nothing is not repeated every
        // frame.
        scannedLevel = client.level;
        scannedIsland = HypixelData.getCurrentIsland();
        HighlightConfig cfg = HighlightConfig.get();
        if (cfg == null || client.level == null || client.player == null) return;

        // The first enabled entry for a block gives its colour. Entries tied to another island, and
        // ids that are invalid or name no block, are skipped.
        Map<Block, Integer> colors = new IdentityHashMap<>();
        for (HighlightConfig.BlockEntry entry : cfg.blockEntries) {
            if (!entry.enabled || entry.blockId == null) continue;
            // The entry's island is matched against the enum constant's name.
            if (entry.island != null && !entry.island.equals(scannedIsland.name())) continue;
            Identifier id = Identifier.tryParse(entry.blockId);
            if (id == null) continue;
            // Forces full alpha, as HighlightRenderer does for entity entries.
            BuiltInRegistries.BLOCK.getOptional(id).ifPresent(block -> colors.putIfAbsent(block, entry.color | 0xFF000000));
        }
        // With no targets the area is not walked at all.
        if (colors.isEmpty()) return;

        BlockPos center = client.player.blockPosition();
        // The cube holds (2 × 32 + 1)³ = 274,625 positions, which is why the results are kept
        // between frames.
        for (int x = center.getX() - SCAN_RADIUS; x <= center.getX() + SCAN_RADIUS; x++) {
            for (int y = center.getY() - SCAN_RADIUS; y <= center.getY() + SCAN_RADIUS; y++) {
                for (int z = center.getZ() - SCAN_RADIUS; z <= center.getZ() + SCAN_RADIUS; z++) {
                    Integer color = colors.get(client.level.getBlockState(new BlockPos(x, y, z)).getBlock());
                    // One unit box per matching block, in world coordinates; render passes the
                    // camera position along with each box.
                    if (color != null) found.add(new Found(new AABB(x, y, z, x + 1, y + 1, z + 1), color));
                }
            }
        }
    }
}
