/*
 * Optional source of rank and prefix strings, each nullable; isAvailable reports readiness.
 */
package brinerix.bax.data;

import org.jetbrains.annotations.Nullable;

public interface PlayerInfoProvider {
    boolean isAvailable();

    @Nullable String getPlayerRank();
    @Nullable String getPackageRank();
    @Nullable String getMonthlyPackageRank();
    @Nullable String getPrefix();
}
