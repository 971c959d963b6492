// Stand-in for Minecraft's Blocks (not the real class): the blocks Bax and its tests name, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block DIAMOND_BLOCK = register("diamond_block");

    private Blocks() {}

    private static Block register(String id) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(id), new Block());
    }
}
