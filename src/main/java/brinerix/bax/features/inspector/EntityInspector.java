/*
 * Builds the labelled sections that describe one entity in the inspector, and a short title for
 * it. build picks sections by entity kind and runs each builder through addSafe, so an exception
 * in one builder leaves the others intact. It then drops any section that ended up with no fields.
 * Mob name, level and health come from nearby named armor stands, which findNametag and
 * nearbyNametags take from EntityLookupCache, rather than from the entity itself. No state is kept
 * between calls except the constant tables.
 */
package brinerix.bax.features.inspector;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import brinerix.bax.utils.EntityUtils;
import brinerix.bax.utils.ItemUtils;
import brinerix.bax.utils.McClient;
import brinerix.bax.utils.NumberUtils;
import brinerix.bax.utils.StringUtils;
import brinerix.bax.utils.entity.EntityLookupCache;

public final class EntityInspector {

    /**
     * Matches a level tag such as [Lv12] in a nametag whose colour codes are already stripped;
     * group 1 holds the digits, here 12.
     */
    private static final Pattern LEVEL = Pattern.compile("\\[Lv(\\d+)]");

    /**
     * Slots read by livingSection; their rows appear in this order: Hand, Off Hand, Helmet,
     * Chestplate, Leggings, Boots.
     */
    private static final EquipmentSlot[] EQUIP = {
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD,
            EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    /**
     * Each entry pairs a display label with an attribute holder. attributesSection casts element 1
     * back to Holder<Attribute>, so every second element must be one, and rows follow this table's
     * order.
     */
    private static final Object[][] ATTRS = {
            {"Max Health", Attributes.MAX_HEALTH},
            {"Movement Speed", Attributes.MOVEMENT_SPEED},
            {"Attack Damage", Attributes.ATTACK_DAMAGE},
            {"Armor", Attributes.ARMOR},
            {"Armor Toughness", Attributes.ARMOR_TOUGHNESS},
            {"Knockback Resist", Attributes.KNOCKBACK_RESISTANCE},
            {"Follow Range", Attributes.FOLLOW_RANGE}
    };

    private EntityInspector() {}

    /**
     * Returns sections in display order: dropped-item or nametag data first, then identity,
     * position and state. Living, attribute and player sections follow for those subtypes, and the
     * raw section comes only when showRaw is set. A null entity gives an empty list.
     */
    public static List<InspectorSection> build(Entity entity, boolean showRaw) {
        List<InspectorSection> sections = new ArrayList<>();
        if (entity == null) return sections;

        if (entity instanceof ItemEntity ie) {
            addSafe(sections, () -> itemEntitySection(ie));
            try {
                // ItemInspector sections are not wrapped in addSafe, so a throw is caught here and
                // only the item detail is lost.
                sections.addAll(ItemInspector.build(ie.getItem(), showRaw));
            } catch (Throwable ignored) { }
        } else {
            addSafe(sections, () -> skyblockSection(entity));
        }
        addSafe(sections, () -> identitySection(entity));
        addSafe(sections, () -> positionSection(entity));
        addSafe(sections, () -> stateSection(entity));
        if (entity instanceof LivingEntity le) {
            addSafe(sections, () -> livingSection(le));
            addSafe(sections, () -> attributesSection(le));
        }
        if (entity instanceof Player p) addSafe(sections, () -> playerSection(p));
        if (showRaw) addSafe(sections, () -> rawSection(entity));

        // Builders add rows only for non-blank values, so a section can come out empty; such
        // sections are removed rather than shown as bare headers.
        sections.removeIf(InspectorSection::isEmpty);
        return sections;
    }

    /**
     * Catches every Throwable so a failing game call loses only that one section; a null result is
     * also skipped.
     */
    static void addSafe(List<InspectorSection> out, Supplier<InspectorSection> supplier) {
        try {
            InspectorSection s = supplier.get();
            if (s != null) out.add(s);
        } catch (Throwable ignored) { }
    }

    /**
     * A dropped item gives its plain name with the count appended above 1, such as Stone x64.
     * Otherwise the title is the parsed name from a linked nametag stand, falling back to the
     * entity's own name.
     */
    public static String summaryTitle(Entity entity) {
        if (entity instanceof ItemEntity ie) {
            ItemStack stack = ie.getItem();
            String n = StringUtils.noColorCodes(stack.getHoverName().getString());
            int c = stack.getCount();
            return c > 1 ? n + " x" + c : n;
        }
        ArmorStand tag = findNametag(entity);
        if (tag != null && tag.getCustomName() != null) {
            return EntityUtils.parseMobNameCached(tag.getId(), tag.getCustomName().getString());
        }
        return entity.getName().getString();
    }

    /**
     * Parsed name and health are cached by the linked stand's id through EntityUtils.
     */
    private static InspectorSection skyblockSection(Entity entity) {
        InspectorSection s = new InspectorSection("SkyBlock", "", true);

        ArmorStand tag = findNametag(entity);
        if (tag != null && tag.getCustomName() != null) {
            String raw = tag.getCustomName().getString();
            s.add("Mob", EntityUtils.parseMobNameCached(tag.getId(), raw), 0xFF55FFFF);

            Matcher lm = LEVEL.matcher(StringUtils.noColorCodes(raw));
            if (lm.find()) s.add("Level", lm.group(1), 0xFFFFAA00);

            double[] hp = EntityUtils.parseHealthCached(tag.getId(), raw);
            // hp holds current then max, and the max > 0 check avoids dividing by zero. For 750 /
            // 1000 the ratio is 0.75, pct rounds to 75, and healthColor picks its top band.
            if (hp != null && hp[1] > 0) {
                int pct = (int) Math.round((hp[0] / hp[1]) * 100);
                s.add("Health",
                        NumberUtils.formatSuffixed(hp[0]) + " / " + NumberUtils.formatSuffixed(hp[1]) + " (" + pct + "%)",
                        healthColor(hp[0] / hp[1]));
            }

            s.add("Nametag", StringUtils.noColorCodes(raw));
            // Replacing the section sign with & shows formatting codes as visible text; this row
            // is added only when it differs from the stripped form.
            String withCodes = raw.replace('\u00A7', '&');
            if (!withCodes.equals(StringUtils.noColorCodes(raw))) {
                s.add("Nametag (codes)", withCodes);
            }
        } else {
            s.add("Nametag", "none linked");
        }

        List<String> lines = nearbyNametags(entity);
        // The joined list is added only when more than one nearby stand carries text; lines run
        // from top to bottom.
        if (lines.size() > 1) {
            s.add("Nametag Lines (" + lines.size() + ")", String.join("  |  ", lines));
        }

        // headItem returns null for non-living entities, which the null check covers.
        ItemStack head = headItem(entity);
        if (head != null && !head.isEmpty()) {
            String owner = ItemInspector.headOwner(head);
            if (owner != null) s.add("Head Owner", owner);
            String tex = ItemInspector.headTextureUrl(head);
            if (tex != null) s.add("Head Texture", tex, 0xFF55FFFF);
            String sbId = ItemUtils.getSkyblockId(head);
            if (!sbId.isEmpty()) s.add("Head SkyBlock ID", sbId);
        }

        return s;
    }

    private static InspectorSection itemEntitySection(ItemEntity ie) {
        InspectorSection s = new InspectorSection("Dropped Item", "", true);
        ItemStack stack = ie.getItem();
        s.add("Item", StringUtils.noColorCodes(stack.getHoverName().getString()), 0xFF55FFFF);
        s.add("Count", String.valueOf(stack.getCount()));
        String sbId = ItemUtils.getSkyblockId(stack);
        if (!sbId.isEmpty()) s.add("SkyBlock ID", sbId, 0xFF55FFFF);
        // getAge counts ticks, and integer division by 20 gives whole seconds, so 59 ticks shows
        // as 0s and 60 as 3s is wrong: 59 gives 2s. It has its own try, so a failure drops only
        // this row.
        try { s.add("Age", (ie.getAge() / 20) + "s on ground"); } catch (Throwable ignored) { }
        return s;
    }

    private static InspectorSection identitySection(Entity entity) {
        InspectorSection s = new InspectorSection("Identity", "", true);
        try {
            // Registry key of the entity type; the lookup is guarded so a failure drops only the
            // Type row.
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            s.add("Type", id.toString());
        } catch (Exception ignored) { }
        s.add("Name", entity.getName().getString());
        if (entity.hasCustomName() && entity.getCustomName() != null) {
            s.add("Custom Name", StringUtils.noColorCodes(entity.getCustomName().getString()));
        }
        s.add("Class", entity.getClass().getSimpleName());
        s.add("UUID", entity.getUUID().toString());
        // Numeric entity id from getId, distinct from the UUID row above.
        s.add("Network ID", String.valueOf(entity.getId()));
        return s;
    }

    private static InspectorSection positionSection(Entity entity) {
        InspectorSection s = new InspectorSection("Position", "", true);
        Vec3 p = entity.position();
        s.add("Position", String.format("%.2f, %.2f, %.2f", p.x, p.y, p.z));
        s.add("Block", entity.blockPosition().getX() + ", " + entity.blockPosition().getY() + ", " + entity.blockPosition().getZ());
        s.add("Rotation", String.format("yaw %.1f  pitch %.1f", entity.getYRot(), entity.getXRot()));
        Vec3 v = entity.getDeltaMovement();
        s.add("Velocity", String.format("%.3f, %.3f, %.3f", v.x, v.y, v.z));
        // Length of the per-tick movement vector, in blocks per tick.
        s.add("Speed", String.format("%.3f b/t", v.length()));

        LocalPlayer player = McClient.player();
        // Skipped when there is no local player, or when the entity is the local player itself and
        // the distance would be zero.
        if (player != null && player != entity) {
            s.add("Distance", String.format("%.2f m", entity.distanceTo(player)));
        }
        try {
            s.add("Dimension", entity.level().dimension().identifier().toString());
        } catch (Exception ignored) { }
        return s;
    }

    /**
     * Boolean flags are added only when true, which keeps a plain entity's list short; fire, lava
     * and removed rows get a highlight colour.
     */
    private static InspectorSection stateSection(Entity entity) {
        InspectorSection s = new InspectorSection("State", "", false);
        s.add("On Ground", String.valueOf(entity.onGround()));
        try {
            s.add("Pose", entity.getPose().name());
        } catch (Exception ignored) { }
        s.add("Age (ticks)", String.valueOf(entity.tickCount));
        if (entity.isSprinting()) s.add("Sprinting", "true");
        if (entity.isSwimming()) s.add("Swimming", "true");
        if (entity.isShiftKeyDown()) s.add("Sneaking", "true");
        if (entity.isOnFire()) s.add("On Fire", entity.getRemainingFireTicks() + " ticks", 0xFFFF5555);
        if (entity.getTicksFrozen() > 0) s.add("Frozen", entity.getTicksFrozen() + " ticks", 0xFF55FFFF);
        if (entity.isInvisible()) s.add("Invisible", "true");
        if (entity.isCurrentlyGlowing()) s.add("Glowing", "true");
        if (entity.isInWater()) s.add("In Water", "true");
        if (entity.isInLava()) s.add("In Lava", "true", 0xFFFF5555);
        // Fall distances of 0.5 or less are left out.
        if (entity.fallDistance > 0.5) s.add("Fall Distance", String.format("%.1f", entity.fallDistance));
        if (entity.isRemoved()) s.add("Removed", "true", 0xFFFF5555);
        s.add("Bounding Box", String.format("%.2f w x %.2f h", entity.getBbWidth(), entity.getBbHeight()));
        return s;
    }

    private static InspectorSection livingSection(LivingEntity le) {
        InspectorSection s = new InspectorSection("Living", "", false);
        s.add("Vanilla Health",
                String.format("%.1f / %.1f", le.getHealth(), le.getMaxHealth()));
        if (le.getAbsorptionAmount() > 0) s.add("Absorption", String.format("%.1f", le.getAbsorptionAmount()));
        s.add("Armor", String.valueOf(le.getArmorValue()));
        try {
            if (le.isBaby()) s.add("Baby", "true");
        } catch (Throwable ignored) { }
        // Air is listed only when below 300, which is treated as the full value.
        if (le.getAirSupply() < 300) s.add("Air", le.getAirSupply() + " / 300");

        List<String> effects = new ArrayList<>();
        for (MobEffectInstance e : le.getActiveEffects()) {
            // An effect without a registry key falls back to the word effect. Amplifier 0 is shown
            // as level 1 and duration ticks become seconds, so amplifier 1 with 200 ticks reads
            // "name 2 (10s)".
            String name = e.getEffect().unwrapKey()
                    .map(k -> k.identifier().getPath())
                    .orElse("effect");
            effects.add(name + " " + (e.getAmplifier() + 1) + " (" + (e.getDuration() / 20) + "s)");
        }
        if (!effects.isEmpty()) s.add("Effects (" + effects.size() + ")", String.join(", ", effects));

        for (EquipmentSlot slot : EQUIP) {
            ItemStack item = le.getItemBySlot(slot);
            // Empty slots are skipped, and the id from ItemUtils.getSkyblockId is appended in
            // brackets when it is non-empty.
            if (item == null || item.isEmpty()) continue;
            String sbId = ItemUtils.getSkyblockId(item);
            String name = StringUtils.noColorCodes(item.getHoverName().getString());
            s.add(slotName(slot), sbId.isEmpty() ? name : name + "  (" + sbId + ")");
        }
        return s;
    }

    private static InspectorSection attributesSection(LivingEntity le) {
        InspectorSection s = new InspectorSection("Attributes", "", false);
        // Each entry is tried on its own, so a bad cast or lookup skips only that row; a null
        // instance means the entity lacks that attribute.
        for (Object[] entry : ATTRS) {
            try {
                @SuppressWarnings("unchecked")
                Holder<Attribute> attr = (Holder<Attribute>) entry[1];
                AttributeInstance inst = le.getAttribute(attr);
                if (inst != null) s.add((String) entry[0], trimNum(inst.getValue()));
            } catch (Throwable ignored) { }
        }
        return s;
    }

    /**
     * Any exception while reading the game profile ends the section early, keeping rows already
     * added.
     */
    private static InspectorSection playerSection(Player p) {
        InspectorSection s = new InspectorSection("Player", "", false);
        try {
            s.add("Profile Name", p.getGameProfile().name());
            UUID id = p.getGameProfile().id();
            if (id != null) {
                s.add("Profile UUID", id.toString());
                // Real accounts carry version-4 UUIDs; anything else is treated as an NPC
                boolean realish = id.version() == 4;
                // A colour of 0 leaves the value in the renderer's default text colour.
                s.add("Likely NPC", realish ? "no" : "yes", realish ? 0 : 0xFFFFAA00);
            }
        } catch (Exception ignored) { }
        return s;
    }

    private static InspectorSection rawSection(Entity entity) {
        InspectorSection s = new InspectorSection("Raw", "", false);

        if (entity.isPassenger() && entity.getVehicle() != null) {
            s.add("Vehicle", entity.getVehicle().getName().getString());
        }
        if (!entity.getPassengers().isEmpty()) {
            List<String> names = new ArrayList<>();
            for (Entity e : entity.getPassengers()) names.add(e.getName().getString());
            s.add("Passengers", String.join(", ", names));
        }

        try {
            if (entity.getTeam() != null) s.add("Team", entity.getTeam().getName());
        } catch (Throwable ignored) { }

        s.add("No Gravity", String.valueOf(entity.isNoGravity()));
        s.add("Silent", String.valueOf(entity.isSilent()));

        try {
            SynchedEntityData data = entity.getEntityData();
            List<SynchedEntityData.DataValue<?>> values =
                    data.getNonDefaultValues();
            // Lists non-default synced values by id, each cut to 160 characters, and stops after
            // 40 entries so the section stays bounded.
            if (values != null) {
                int n = 0;
                for (SynchedEntityData.DataValue<?> dv : values) {
                    Object val = dv.value();
                    s.add("data[" + dv.id() + "]", truncate(String.valueOf(val), 160));
                    if (++n >= 40) break;
                }
            }
        } catch (Throwable ignored) { }

        return s;
    }

    /** Finds the named armor stand closest (horizontally) to the entity within its vertical span. */
    public static ArmorStand findNametag(Entity entity) {
        // A named armor stand serves as its own nametag.
        if (entity instanceof ArmorStand as && as.hasCustomName()) return as;
        ArmorStand best = null;
        // The radius is 1.5 blocks, compared squared as 2.25. For an entity at y 64 with height
        // 1.8, stands from y 63.5 to 68.3 count. Only horizontal distance picks the winner, and
        // since the comparison is strict, a tie keeps the first stand found.
        double bestDistSq = 1.5 * 1.5;
        double footY = entity.getY();
        double maxY = footY + entity.getBbHeight() + 2.5;
        for (ArmorStand stand : EntityLookupCache.getNamedArmorStands()) {
            double y = stand.getY();
            if (y < footY - 0.5 || y > maxY) continue;
            double dx = stand.getX() - entity.getX();
            double dz = stand.getZ() - entity.getZ();
            double distSq = dx * dx + dz * dz;
            if (distSq < bestDistSq) {
                bestDistSq = distSq;
                best = stand;
            }
        }
        return best;
    }

    private static List<String> nearbyNametags(Entity entity) {
        List<ArmorStand> found = new ArrayList<>();
        double footY = entity.getY();
        double maxY = footY + entity.getBbHeight() + 2.5;
        for (ArmorStand as : EntityLookupCache.getNamedArmorStands()) {
            double y = as.getY();
            if (y < footY - 0.5 || y > maxY) continue;
            double dx = as.getX() - entity.getX();
            double dz = as.getZ() - entity.getZ();
            if (dx * dx + dz * dz < (1.5 * 1.5)) found.add(as);
        }
        // Sorted highest first so the lines read top to bottom as they stack in the world.
        found.sort((a, b) -> Double.compare(b.getY(), a.getY()));
        List<String> out = new ArrayList<>();
        for (ArmorStand as : found) {
            // Stands without a custom name are left out of the text list.
            if (as.getCustomName() != null) {
                out.add(StringUtils.noColorCodes(as.getCustomName().getString()));
            }
        }
        return out;
    }

    private static ItemStack headItem(Entity entity) {
        if (entity instanceof LivingEntity le) return le.getItemBySlot(EquipmentSlot.HEAD);
        return null;
    }

    /**
     * A ratio above 0.5, above 0.25, or lower each maps to its own colour; exactly 0.5 lands in
     * the middle band.
     */
    private static int healthColor(double pct) {
        if (pct > 0.50) return 0xFF55FF55;
        if (pct > 0.25) return 0xFFFFAA00;
        return 0xFFFF5555;
    }

    private static String trimNum(double d) {
        // Whole numbers print without decimals, so 20.0 becomes 20, and other values get three
        // places, so 0.1 becomes 0.100. Infinity equals its own floor, so the extra check sends it
        // to format instead of the long cast; NaN fails the equality and also goes to format.
        if (d == Math.floor(d) && !Double.isInfinite(d)) return String.valueOf((long) d);
        return String.format("%.3f", d);
    }

    private static String truncate(String s, int max) {
        // Strings longer than max are cut and get an ellipsis, so the result can be max + 1
        // characters.
        return s.length() <= max ? s : s.substring(0, max) + "\u2026";
    }

    private static String slotName(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> "Hand";
            case OFFHAND -> "Off Hand";
            case HEAD -> "Helmet";
            case CHEST -> "Chestplate";
            case LEGS -> "Leggings";
            case FEET -> "Boots";
            // Any slot other than the six above shows its enum name.
            default -> slot.name();
        };
    }
}
