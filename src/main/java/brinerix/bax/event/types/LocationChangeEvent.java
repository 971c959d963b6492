package brinerix.bax.event.types;

import brinerix.bax.data.Location;
import brinerix.bax.event.BaxEvent;

/** The current location changed to a known one. */
public class LocationChangeEvent extends BaxEvent {
    /**
     * Null when no location was known before.
     */
    private final Location previousLocation;
    private final Location newLocation;

    public LocationChangeEvent(Location previousLocation, Location newLocation) {
        this.previousLocation = previousLocation;
        this.newLocation = newLocation;
    }

    /**
     * Null on the first known location, so check for it before calling getIsland or
     * getDisplayName.
     */
    public Location getPreviousLocation() {
        return previousLocation;
    }

    public Location getNewLocation() {
        return newLocation;
    }
}
