/*
 * Implements PartyProvider with fixed answers: unavailable, not in a party, no leader, and no
 * members.
 */
package brinerix.bax.data.provider;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import brinerix.bax.data.PartyProvider;

/**
 * Default no-op party provider (returns unavailable).
 */
public final class NoOpPartyProvider implements PartyProvider {
    @Override public boolean isAvailable() { return false; }
    @Override public boolean isInParty() { return false; }
    @Nullable @Override public String getLeader() { return null; }
    /**
     * Returns the shared immutable empty list, so callers must not add to it.
     */
    @Override public List<UUID> getMembers() { return Collections.emptyList(); }
}
