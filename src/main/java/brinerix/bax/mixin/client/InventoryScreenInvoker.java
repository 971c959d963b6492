/*
 * Mixin invoker that lets mod code call InventoryScreen's own extractRenderState for any living
 * entity.
 */
package brinerix.bax.mixin.client;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(InventoryScreen.class)
public interface InventoryScreenInvoker {
    /**
     * Exposes the inventory screen's render state extraction for a living
     * entity.
     */
    @Invoker("extractRenderState")
    static EntityRenderState bax$extractRenderState(LivingEntity entity) {
        // Mixin replaces this body with a call to the target method, so the throw is not reached
        // once the invoker is applied.
        throw new AssertionError();
    }
}
