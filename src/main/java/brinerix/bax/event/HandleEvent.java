package brinerix.bax.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import brinerix.bax.data.Island;

/**
 * Marks a method taking one event parameter as a handler; {@link EventBus#register} picks it up.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HandleEvent {
    /**
     * Orders handlers only within one event class, since each class keeps its own handler list.
     */
    EventPriority priority() default EventPriority.NORMAL;

    boolean onlyOnSkyblock() default false;

    /** Empty means any island. */
    Island[] onlyOnIsland() default {};

    /** Location display names; empty means any location. */
    String[] onlyInLocation() default {};

    /** Also run when an earlier handler has cancelled the event. */
    boolean receiveCancelled() default false;
}
