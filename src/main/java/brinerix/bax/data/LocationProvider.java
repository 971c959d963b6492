/*
 * Optional source of current server, lobby and game fields, each possibly null; isAvailable
 * reports readiness.
 */
package brinerix.bax.data;

import org.jetbrains.annotations.Nullable;

public interface LocationProvider {
    boolean isAvailable();

    @Nullable String getServerName();
    @Nullable String getServerType();
    @Nullable String getGamemode();
    @Nullable String getLobbyName();
    @Nullable String getMap();
    @Nullable String getMode();
}
