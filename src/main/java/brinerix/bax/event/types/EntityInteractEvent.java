/*
 * Event carrying the entity involved in an interaction, set in the constructor and read through
 * getEntity.
 */
package brinerix.bax.event.types;

import net.minecraft.world.entity.Entity;

import brinerix.bax.event.BaxEvent;

/** Entity interaction. */
public class EntityInteractEvent extends BaxEvent {
    private final Entity entity;

    public EntityInteractEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
