package brinerix.bax.event.types;

import brinerix.bax.data.Island;
import brinerix.bax.event.BaxEvent;

/** The current island changed to a known one; the previous one may be UNKNOWN. */
public class IslandChangeEvent extends BaxEvent {
    private final Island previousIsland;
    private final Island newIsland;

    public IslandChangeEvent(Island previousIsland, Island newIsland) {
        this.previousIsland = previousIsland;
        // Nothing here checks that newIsland is a known island; whoever posts the event keeps that
        // rule.
        this.newIsland = newIsland;
    }

    public Island getPreviousIsland() {
        return previousIsland;
    }

    public Island getNewIsland() {
        return newIsland;
    }
}
