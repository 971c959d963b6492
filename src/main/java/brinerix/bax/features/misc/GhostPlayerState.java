package brinerix.bax.features.misc;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The items of ghost players in the item group being built, known by their tint-layer arrays.
 * Arrays are compared by identity, so a lookup is constant time for each item and each quad.
 */
public final class GhostPlayerState {
    /**
     * Membership is by identity, so a different array with equal contents is not found.
     */
    private static final Set<int[]> GHOST_TINTS = Collections.newSetFromMap(new IdentityHashMap<>());

    private GhostPlayerState() {
    }

    public static boolean isGhostItem(int[] tintLayers) {
        return GHOST_TINTS.contains(tintLayers);
    }

    /** Called at the end of each item group. */
    public static void clearGhostItems() {
        // Because the set is cleared after every group, an array is only recognised within the
        // group it was seen in.
        GHOST_TINTS.clear();
    }
}
