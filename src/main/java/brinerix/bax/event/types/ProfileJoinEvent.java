package brinerix.bax.event.types;

import brinerix.bax.event.BaxEvent;

/** The SkyBlock profile name changed to a non-empty one. */
public class ProfileJoinEvent extends BaxEvent {
    private final String profile;

    public ProfileJoinEvent(String profile) {
        // The constructor does not check that the name is non-empty; the poster keeps that rule.
        this.profile = profile;
    }

    public String getProfile() {
        return profile;
    }
}
