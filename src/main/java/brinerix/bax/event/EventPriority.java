package brinerix.bax.event;

/** Handler order within one event type: lower values run first. */
public enum EventPriority {
    /**
     * Values rise in declaration order, so comparing values gives the same order as the
     * declarations.
     */
    HIGHEST(-2),
    HIGH(-1),
    NORMAL(0),
    LOW(1),
    LOWEST(2);

    private final int value;

    EventPriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
