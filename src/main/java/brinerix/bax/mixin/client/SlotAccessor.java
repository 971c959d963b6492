package brinerix.bax.mixin.client;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Moves a slot; the custom container screens place slots themselves or park them off-screen.
 * Slot's x and y are final, hence @Mutable.
 */
@Mixin(Slot.class)
public interface SlotAccessor {
    @Accessor("x")
    @Mutable
    void bax$setX(int x);

    @Accessor("y")
    @Mutable
    void bax$setY(int y);
}
