// Stand-in for Minecraft's ItemModelResolver (not the real class): only what Bax calls.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemModelResolver {
    /** Fills the render state for a stack held or shown by an entity; an empty stack leaves it empty. */
    public void updateForLiving(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, LivingEntity entity) {
        state.empty = stack.isEmpty();
    }
}
