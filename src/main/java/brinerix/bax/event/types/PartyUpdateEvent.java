/*
 * Event carrying a party snapshot, made of the in-party flag, the leader name and the member
 * UUIDs, set once in the constructor and read through getters.
 */
package brinerix.bax.event.types;

import java.util.List;
import java.util.UUID;

import brinerix.bax.event.BaxEvent;

/** Party composition updated. */
public class PartyUpdateEvent extends BaxEvent {
    private final boolean inParty;
    private final String leader;
    private final List<UUID> members;

    public PartyUpdateEvent(boolean inParty, String leader, List<UUID> members) {
        this.inParty = inParty;
        this.leader = leader;
        // The list reference is stored as passed, so later changes made through it show in
        // getMembers.
        this.members = members;
    }

    public boolean isInParty() {
        return inParty;
    }

    public String getLeader() {
        return leader;
    }

    public List<UUID> getMembers() {
        return members;
    }
}
