/*
 * Optional party source: isAvailable, membership, nullable leader name, and member UUID list.
 */
package brinerix.bax.data;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public interface PartyProvider {
    boolean isAvailable();

    boolean isInParty();

    @Nullable String getLeader();

    List<UUID> getMembers();
}
