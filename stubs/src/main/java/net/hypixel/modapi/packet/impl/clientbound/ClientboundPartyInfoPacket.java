// Stand-in for the Hypixel Mod API's ClientboundPartyInfoPacket (not the real library): only the getters Bax reads.
package net.hypixel.modapi.packet.impl.clientbound;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public class ClientboundPartyInfoPacket {
    private final boolean inParty;
    private final UUID leader;
    private final Set<UUID> members;

    public ClientboundPartyInfoPacket(boolean inParty, UUID leader, Set<UUID> members) {
        this.inParty = inParty;
        this.leader = leader;
        this.members = members;
    }

    public boolean isInParty() { return inParty; }
    public Optional<UUID> getLeader() { return Optional.ofNullable(leader); }
    public Set<UUID> getMembers() { return members; }
}
