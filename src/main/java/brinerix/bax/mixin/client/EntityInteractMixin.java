/*
 * Posts an EntityInteractEvent with the target entity each time the client game mode's interact
 * runs, before any of that method's own logic.
 */
package brinerix.bax.mixin.client;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import brinerix.bax.event.EventBus;
import brinerix.bax.event.types.EntityInteractEvent;

@Mixin(MultiPlayerGameMode.class)
public class EntityInteractMixin {

    /**
     * This hook is not cancellable, so listeners can only observe the interaction and cannot stop
     * it, and the event fires whatever result interact later returns.
     */
    @Inject(method = "interact", at = @At(value = "HEAD"))
    private void bax$onEntityInteract(
            Player player,
            Entity entity,
            EntityHitResult hitResult,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> cir
    ) {
        EventBus.post(new EntityInteractEvent(entity));
    }
}
