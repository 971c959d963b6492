/*
 * Derives location fields from scoreboard and tab-list state. The gamemode comes from the
 * scoreboard title, and the map comes from the first line of an active Area or Dungeon tab widget.
 * Server name, server type, lobby and mode return null.
 */
package brinerix.bax.data.provider;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import brinerix.bax.data.LocationProvider;
import brinerix.bax.data.ScoreboardData;
import brinerix.bax.data.TabWidget;

/**
 * Location provider backed by scoreboard and tab list data.
 */
public final class ScoreboardLocationProvider implements LocationProvider {
    @Override public boolean isAvailable() { return true; }

    @Nullable @Override public String getServerName() { return null; }
    @Nullable @Override public String getServerType() { return null; }
    @Nullable @Override public String getLobbyName() { return null; }

    @Nullable @Override
    public String getGamemode() {
        String title = ScoreboardData.getTitle();
        // Either spelling counts, so a title containing "SKIBLOCK" still yields "SKYBLOCK"; any
        // other title gives null.
        return (title.contains("SKYBLOCK") || title.contains("SKIBLOCK")) ? "SKYBLOCK" : null;
    }

    @Nullable @Override
    public String getMap() {
        // Area is checked first, and Dungeon is read only when Area is inactive.
        if (TabWidget.AREA.isActive()) {
            List<String> lines = TabWidget.AREA.getLines();
            if (!lines.isEmpty() && lines.get(0).startsWith("Area: ")) {
                // Cuts the 6-character "Area: " prefix, so "Area: Hub " gives "Hub".
                return lines.get(0).substring(6).trim();
            }
        } else if (TabWidget.DUNGEON.isActive()) {
            List<String> lines = TabWidget.DUNGEON.getLines();
            if (!lines.isEmpty() && lines.get(0).startsWith("Dungeon: ")) {
                return lines.get(0).substring(9).trim();
            }
        }
        return null;
    }

    @Nullable @Override public String getMode() { return null; }
}
