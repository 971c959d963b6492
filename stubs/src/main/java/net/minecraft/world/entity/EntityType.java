// Stand-in for Minecraft's EntityType (not the real class): an entity kind's size, registered by id.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", "Player", 0.6f, 1.8f);
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", "Armor Stand", 0.5f, 1.975f);
    public static final EntityType<ItemEntity> ITEM = register("item", "Item", 0.25f, 0.25f);
    public static final EntityType<LivingEntity> ZOMBIE = register("zombie", "Zombie", 0.6f, 1.95f);

    private final String name;
    private final float width;
    private final float height;

    private EntityType(String name, float width, float height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String id, String name, float width, float height) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(id), new EntityType<>(name, width, height));
    }

    /**
     * A literal English name, where the game returns a translatable component keyed by the type's
     * id.
     */
    public Component getDescription() {
        return Component.literal(name);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
