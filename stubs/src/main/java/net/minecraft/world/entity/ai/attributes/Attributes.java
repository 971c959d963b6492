// Stand-in for Minecraft's Attributes (not the real class): the attributes Bax reads, with their defaults.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Attributes {
    public static final Holder<Attribute> ARMOR = register("armor", 0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("armor_toughness", 0);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage", 2);
    public static final Holder<Attribute> FOLLOW_RANGE = register("follow_range", 32);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("knockback_resistance", 0);
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", 0.7);

    private Attributes() {}

    private static Holder<Attribute> register(String id, double defaultValue) {
        // These attributes carry no minimum or maximum, unlike the game's ranged attributes, so
        // set values are never clamped.
        return new Holder.Reference<>(new ResourceKey<>(Identifier.withDefaultNamespace("attribute"), Identifier.withDefaultNamespace(id)),
                new Attribute(defaultValue));
    }
}
