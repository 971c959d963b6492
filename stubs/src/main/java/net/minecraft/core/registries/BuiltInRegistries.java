// Stand-in for Minecraft's BuiltInRegistries (not the real class): only the registries Bax reads, and the item codec's.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>();
    public static final Registry<Block> BLOCK = new Registry<>();

    static {
        // Loads the classes whose constants register themselves, as the game's bootstrap does.
        Object[] bootstrap = {SoundEvents.EXPERIENCE_ORB_PICKUP, EntityType.PLAYER, Items.AIR, DataComponents.CUSTOM_NAME, Blocks.AIR};
    }

    private BuiltInRegistries() {}
}
