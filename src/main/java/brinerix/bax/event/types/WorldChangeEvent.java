/*
 * Holds the previous and current dimension ids as given to the constructor. Both are returned
 * unchanged, and nothing here checks that they differ.
 */
package brinerix.bax.event.types;

import brinerix.bax.event.BaxEvent;

/** The dimension id changed between two ticks. */
public class WorldChangeEvent extends BaxEvent {
    private final String oldWorldId;
    private final String newWorldId;

    public WorldChangeEvent(String oldWorldId, String newWorldId) {
        this.oldWorldId = oldWorldId;
        this.newWorldId = newWorldId;
    }

    public String getOldWorldId() {
        return oldWorldId;
    }

    public String getNewWorldId() {
        return newWorldId;
    }
}
