package brinerix.bax.event;

/** Base class of every event posted on the {@link EventBus}. */
public abstract class BaxEvent {
}
