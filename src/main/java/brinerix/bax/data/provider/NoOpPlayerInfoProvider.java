/*
 * Implements PlayerInfoProvider with constant answers: unavailable, and null for every rank and
 * for the prefix.
 */
package brinerix.bax.data.provider;

import org.jetbrains.annotations.Nullable;

import brinerix.bax.data.PlayerInfoProvider;

/**
 * Default no-op player info provider (returns unavailable).
 */
public final class NoOpPlayerInfoProvider implements PlayerInfoProvider {
    @Override public boolean isAvailable() { return false; }
    /**
     * Null here and in the three getters below, so callers must handle a missing rank or prefix.
     */
    @Nullable @Override public String getPlayerRank() { return null; }
    @Nullable @Override public String getPackageRank() { return null; }
    @Nullable @Override public String getMonthlyPackageRank() { return null; }
    @Nullable @Override public String getPrefix() { return null; }
}
