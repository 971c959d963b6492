package brinerix.bax.event;

/**
 * An event that a handler can cancel; later handlers without receiveCancelled are then skipped.
 */
public abstract class CancellableBaxEvent extends BaxEvent {
    /**
     * Starts false; each handler sees the state left by the handlers that ran before it.
     */
    private boolean cancelled = false;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
