package brinerix.bax.utils.render;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

/**
 * Registry of entities given a glow colour. Entries for entities that have left the level are
 * dropped every tick by TickBridge, so the registry never holds on to dead entities.
 */
public class EntityGlowManager {

    private static final Map<Entity, Integer> glowColors = new HashMap<>();

    public static void cleanupStaleEntries() {
        // isRemoved is true once an entity has left its level, so its whole entry is dropped.
        glowColors.keySet().removeIf(Entity::isRemoved);
    }
}
