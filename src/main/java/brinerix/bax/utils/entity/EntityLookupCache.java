package brinerix.bax.utils.entity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;

import brinerix.bax.utils.McClient;

/**
 * The level's entities, snapshotted once a tick so features can scan them without walking the
 * level again. The lists are replaced, never changed, so a caller may keep iterating one.
 */
public final class EntityLookupCache {

    private static List<Entity> allEntities = List.of();
    private static List<ArmorStand> armorStands = List.of();
    private static List<ArmorStand> namedArmorStands = List.of();

    static {
        // The tick stops once the level is gone, so leaving the world empties the lists here.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            allEntities = List.of();
            armorStands = List.of();
            namedArmorStands = List.of();
        });
    }

    private EntityLookupCache() {}

    /** Runs each client tick while a level is loaded. */
    public static void tick() {
        // level() is null outside a world, so this must only run while one is loaded.
        ClientLevel level = McClient.level();
        List<Entity> all = new ArrayList<>();
        List<ArmorStand> stands = new ArrayList<>();
        List<ArmorStand> named = new ArrayList<>();
        for (Entity entity : level.entitiesForRendering()) {
            all.add(entity);
            if (entity instanceof ArmorStand stand) {
                stands.add(stand);
                // A named stand is in all three lists as the same object.
                if (stand.hasCustomName()) named.add(stand);
            }
        }
        // Lists are assigned only once complete, so readers never see a half-built one. They are
        // shared, so callers must not modify them.
        allEntities = all;
        armorStands = stands;
        namedArmorStands = named;
    }

    public static List<Entity> getAllEntities() {
        return allEntities;
    }

    public static List<ArmorStand> getArmorStands() {
        return armorStands;
    }

    /** Armor stands with a custom name, i.e. SkyBlock nametags. */
    public static List<ArmorStand> getNamedArmorStands() {
        return namedArmorStands;
    }
}
