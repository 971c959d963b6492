/*
 * Each world render, this draws outlines, optional tracers and two-line labels (entry summary and
 * distance) around entities that match enabled custom entries. It then hands block highlighting to
 * the block scanner. Nothing is drawn when the auth check fails, the config is not loaded, there
 * is no player or level, or a screen is open. Pass 1 tests each nearby non-armor-stand entity
 * against the entries in order, and the first match wins. Pass 2 runs only if some entry filters
 * by name. It maps armor stands whose name contains that text to the entity just beneath them, and
 * skips targets already drawn or stands close to players matched in pass 1.
 */
package brinerix.bax.features.highlight;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import brinerix.bax.data.HypixelData;
import brinerix.bax.data.Island;
import brinerix.bax.event.HandleEvent;
import brinerix.bax.event.types.WorldRenderEvent;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.AuthUtils;
import brinerix.bax.utils.McClient;
import brinerix.bax.utils.StringUtils;
import brinerix.bax.utils.render.BaxRenderer;

@BaxModule("Highlight Renderer")
public class HighlightRenderer {

    private static final Minecraft client = Minecraft.getInstance();
    /**
     * Compared against squared distances, so the limit is 100 blocks.
     */
    private static final double MAX_ENTITY_DISTANCE = 100.0;
    /**
     * Squared, so armor stands within 4 blocks of a player matched in pass 1 are skipped.
     */
    private static final double DEDUP_DISTANCE_SQ = 16.0;

    @HandleEvent
    public void onWorldRender(WorldRenderEvent event) {
        if (!AuthUtils.isAllowed()) return;

        HighlightConfig cfg = HighlightConfig.get();
        if (cfg == null) return;
        if (client.player == null || client.level == null) return;
        if (McClient.screen() != null) return;

        BaxRenderer r = event.getRenderer();
        float tickDelta = event.getTickDelta();

        if (!cfg.customEntries.isEmpty()) {
            renderCustomHighlights(cfg, r, tickDelta);
        }

        BlockEspScanner scanner = BlockEspScanner.get();
        if (scanner != null) {
            // The configured width is scaled down a hundredfold, e.g. 1.0 becomes 0.01.
            scanner.render(r, cfg.lineWidth * 0.01f);
        }
    }

    private void renderCustomHighlights(HighlightConfig cfg, BaxRenderer r, float tickDelta) {
        boolean showLabels = cfg.showLabels;
        boolean xray = true; // always through walls in custom mode
        float lineHW = cfg.lineWidth * 0.01f;

        List<HighlightConfig.CustomEntry> activeEntries = new ArrayList<>();
        boolean anyNameEntries = false;
        for (HighlightConfig.CustomEntry entry : cfg.customEntries) {
            // Entries with no filter are skipped, because with no type set they would match every
            // living mob and player.
            if (!entry.enabled || !entry.hasModifiers()) continue;
            activeEntries.add(entry);
            if (entry.name != null) anyNameEntries = true;
        }
        if (activeEntries.isEmpty()) return;

        Island currentIsland = HypixelData.getCurrentIsland();

        // The list is only added to when a name entry exists, so the shared empty list is never
        // modified.
        List<Vec3> playerHitPositions = anyNameEntries ? new ArrayList<>() : List.of();
        Set<Entity> alreadyRendered = new HashSet<>();

        // pass 1: direct entity matching
        for (Entity entity : client.level.entitiesForRendering()) {
            if (entity == client.player) continue;
            if (isInvalidTarget(entity)) continue;
            if (entity.distanceToSqr(client.player) > MAX_ENTITY_DISTANCE * MAX_ENTITY_DISTANCE) continue;
            // Armor stands are never highlighted directly here. In pass 2 they serve only as name
            // tags that point at the entity below.
            if (entity instanceof ArmorStand) continue;

            HighlightConfig.CustomEntry matched = findMatchingEntry(entity, activeEntries, currentIsland);
            if (matched == null) continue;

            // Forces the alpha byte to opaque, e.g. 0x0055FF55 becomes 0xFF55FF55.
            int color = matched.color | 0xFF000000;
            r.drawEntityESP(entity, color, xray, lineHW);
            if (matched.tracer) r.drawEntityTracer(entity, color, xray, lineHW);
            if (showLabels) {
                String dist = String.format("%.1fm", entity.distanceTo(client.player));
                r.drawEntityLabels(entity, new String[]{matched.buildSummary(), dist}, color, xray);
            }

            // Only players are recorded. Name stands floating near them belong to an already
            // highlighted target.
            if (anyNameEntries && entity instanceof Player) playerHitPositions.add(entity.getPosition(tickDelta));
            alreadyRendered.add(entity);
        }

        if (!anyNameEntries) return;

        // pass 2: fake player - armor stand names above entities
        for (Entity entity : client.level.entitiesForRendering()) {
            if (entity == client.player) continue;
            if (!entity.isAlive()) continue;
            if (entity.distanceToSqr(client.player) > MAX_ENTITY_DISTANCE * MAX_ENTITY_DISTANCE) continue;
            if (!(entity instanceof ArmorStand)) continue;

            String displayName = StringUtils.noColorCodes(entity.getName().getString()).trim();
            if (displayName.isEmpty()) continue;

            HighlightConfig.CustomEntry matched = null;
            for (HighlightConfig.CustomEntry entry : activeEntries) {
                // Only the name and island filters are checked for stands. Armor, held item, type
                // and the other filters of the entry are not applied to the target found below.
                if (entry.name != null
                        && displayName.toLowerCase().contains(entry.name.toLowerCase())
                        && (entry.island == null || entry.island.equals(currentIsland.name()))) {
                    matched = entry;
                    break;
                }
            }
            if (matched == null) continue;

            Vec3 pos = entity.getPosition(tickDelta);
            if (isNearAny(pos, playerHitPositions)) continue;

            Entity target = findEntityBelow(entity, tickDelta);
            // With no entity beneath, the stand itself is drawn only when the entry names a type.
            // That type is not matched against the stand.
            if (target == null) {
                if (matched.entityType == null) continue;
                target = entity;
            }

            if (isInvalidTarget(target)) continue;
            // When target is still the stand, entityType is set, so this check applies only to
            // entities found below.
            if (matched.entityType == null && !isRealMobOrPlayer(target)) continue;
            // Prevents drawing a second outline and label on an entity that pass 1 already
            // matched.
            if (alreadyRendered.contains(target)) continue;

            int color = matched.color | 0xFF000000;
            r.drawEntityESP(target, color, xray, lineHW);
            if (matched.tracer) r.drawEntityTracer(target, color, xray, lineHW);
            if (showLabels) {
                String dist = String.format("%.1fm", target.distanceTo(client.player));
                r.drawEntityLabels(target, new String[]{matched.buildSummary(), dist}, color, xray);
            }
        }
    }

    private HighlightConfig.CustomEntry findMatchingEntry(Entity entity,
            List<HighlightConfig.CustomEntry> entries, Island currentIsland) {
        for (HighlightConfig.CustomEntry entry : entries) {
            if (matchesEntry(entity, entry, currentIsland)) return entry;
        }
        return null;
    }

    /**
     * Every filter set on the entry must pass. With no island filter, an entry matches on any
     * island.
     */
    private boolean matchesEntry(Entity entity, HighlightConfig.CustomEntry entry, Island currentIsland) {
        if (entry.island != null && !entry.island.equals(currentIsland.name())) return false;
        // With no type filter, only players and living entities other than armor stands qualify.
        if (entry.entityType == null && !isRealMobOrPlayer(entity)) return false;

        if (entry.entityType != null) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            // Substring match, so "zombie" accepts both "minecraft:zombie" and
            // "minecraft:zombie_villager".
            if (!matchesId(id, entry.entityType)) return false;
        }

        if (entry.name != null) {
            String displayName = StringUtils.noColorCodes(entity.getName().getString()).trim();
            if (!displayName.toLowerCase().contains(entry.name.toLowerCase())) return false;
        }

        if (entry.fakePlayerOnly) {
            // Accepts only players whose UUID is not version 4 (randomly generated).
            if (!(entity instanceof Player) || entity.getUUID().version() == 4) return false;
        }

        if (entry.helmet != null || entry.chestplate != null || entry.leggings != null
                || entry.boots != null || entry.heldItem != null) {
            if (!(entity instanceof LivingEntity living)) return false;

            if (entry.helmet != null && !matchesSlot(living, EquipmentSlot.HEAD, entry.helmet)) return false;
            if (entry.chestplate != null && !matchesSlot(living, EquipmentSlot.CHEST, entry.chestplate)) return false;
            if (entry.leggings != null && !matchesSlot(living, EquipmentSlot.LEGS, entry.leggings)) return false;
            if (entry.boots != null && !matchesSlot(living, EquipmentSlot.FEET, entry.boots)) return false;
            if (entry.heldItem != null) {
                ItemStack hand = living.getMainHandItem();
                // An empty main hand gives an empty name, which fails any non-empty filter text.
                String handName = hand.isEmpty() ? ""
                        : StringUtils.noColorCodes(hand.getHoverName().getString()).trim();
                if (!handName.toLowerCase().contains(entry.heldItem.toLowerCase())) return false;
            }
        }

        if (entry.invisible) {
            if (!(entity instanceof LivingEntity living) || !living.isInvisible()) return false;
        }

        return true;
    }

    private static boolean matchesSlot(LivingEntity entity, EquipmentSlot slot, String target) {
        ItemStack stack = entity.getItemBySlot(slot);
        // An empty slot never matches, even for a filter such as "air".
        if (stack.isEmpty()) return false;
        String itemName = StringUtils.noColorCodes(stack.getHoverName().getString()).trim();
        return itemName.toLowerCase().contains(target.toLowerCase());
    }

    private static boolean matchesId(Identifier id, String target) {
        String targetLower = target.toLowerCase();
        String full = id.toString().toLowerCase();
        String path = id.getPath().toLowerCase();
        // The contains checks cover the equality checks, so any case-insensitive substring of the
        // full id or its path matches.
        return full.equals(targetLower) || path.equals(targetLower)
                || full.contains(targetLower) || path.contains(targetLower);
    }

    private static Entity findEntityBelow(Entity armorStand, float tickDelta) {
        Vec3 asPos = armorStand.getPosition(tickDelta);
        // Searches a box 2 blocks wide and 3 blocks deep that ends at the stand's own height,
        // where the entity a name tag floats over would be.
        AABB searchBox = new AABB(
                asPos.x - 1.0, asPos.y - 3.0, asPos.z - 1.0,
                asPos.x + 1.0, asPos.y, asPos.z + 1.0
        );

        Entity closest = null;
        double closestDist = Double.MAX_VALUE;

        // The stand itself is excluded by getEntities. Other stands, the local player, dead or
        // dying entities and arrows are skipped, and the nearest remaining entity by squared
        // distance wins.
        for (Entity e : client.level.getEntities(armorStand, searchBox)) {
            if (e instanceof ArmorStand || e == client.player || isInvalidTarget(e)) continue;
            double dist = e.getPosition(tickDelta).distanceToSqr(asPos);
            if (dist < closestDist) {
                closestDist = dist;
                closest = e;
            }
        }

        return closest;
    }

    private static boolean isRealMobOrPlayer(Entity entity) {
        if (entity instanceof Player) return true;
        if (entity instanceof ArmorStand) return false;
        return entity instanceof LivingEntity;
    }

    private static boolean isInvalidTarget(Entity entity) {
        // Arrows stuck in mobs, and entities that are removed or playing their death animation,
        // are never highlighted.
        if (!entity.isAlive()) return true;
        if (entity instanceof AbstractArrow) return true;
        if (entity instanceof LivingEntity living && living.isDeadOrDying()) return true;
        return false;
    }

    private static boolean isNearAny(Vec3 pos, List<Vec3> positions) {
        for (Vec3 p : positions) {
            if (pos.distanceToSqr(p) < DEDUP_DISTANCE_SQ) return true;
        }
        return false;
    }
}
