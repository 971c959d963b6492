package brinerix.bax.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import brinerix.bax.utils.StringUtils;

/**
 * Reads the tab list each client tick and splits it into {@link TabWidget}s.
 */
public final class TablistData {

    /** The tab overlay fills columns of at most 20 rows; a new column ends any open widget. */
    private static final int ROWS_PER_COLUMN = 20;

    private TablistData() {}

    /**
     * Called by TickBridge only while a world is loaded. Rows are ordered as the tab overlay
     * orders players: by team name, then by profile name ignoring case. A widget starts at its
     * header row and takes the indented rows after it; it ends at the first row that is blank or
     * not indented (the next header) or at a column break. Widgets not found this tick are
     * cleared.
     */
    public static void tick() {
        Minecraft client = Minecraft.getInstance();
        Scoreboard scoreboard = client.level.getScoreboard();
        // Sorted the way the overlay sorts, so row i here is row i on screen; the column breaks
        // below depend on this.
        List<PlayerInfo> players = client.getConnection().getListedOnlinePlayers().stream()
                .sorted(Comparator.<PlayerInfo, String>comparing(p -> teamName(scoreboard, p))
                        .thenComparing(p -> p.getProfile().name(), String.CASE_INSENSITIVE_ORDER))
                .toList();

        Map<TabWidget, List<String>> found = new EnumMap<>(TabWidget.class);
        List<String> current = null;
        for (int i = 0; i < players.size(); i++) {
            // Rows 0, 20, 40 and so on start a column. For example, row 20 is the top of the
            // second column, so a widget never carries on across columns.
            if (i % ROWS_PER_COLUMN == 0) current = null;
            Component display = players.get(i).getTabListDisplayName();
            // Entries without a display name show the profile name, as in the overlay.
            String line = StringUtils.noColorCodes(display != null ? display.getString() : players.get(i).getProfile().name());
            // Headers are matched without leading spaces, but rows are tested on the unstripped
            // line, because the indent is what ties a row to its widget.
            String stripped = line.stripLeading();

            TabWidget widget = headerOf(stripped);
            if (widget != null) {
                current = new ArrayList<>();
                current.add(stripped);
                // A header seen twice in one tick replaces the earlier one, so the last occurrence
                // wins.
                found.put(widget, current);
            } else if (current != null && line.startsWith(" ") && !line.isBlank()) {
                current.add(line);
            } else {
                // Closes the open widget; rows from here up to the next header belong to none.
                current = null;
            }
        }

        for (TabWidget widget : TabWidget.values()) {
            // Copied so that each published list is immutable and separate from this tick's
            // working lists.
            widget.lines = found.containsKey(widget) ? List.copyOf(found.get(widget)) : List.of();
        }
    }

    private static String teamName(Scoreboard scoreboard, PlayerInfo info) {
        PlayerTeam team = scoreboard.getPlayersTeam(info.getProfile().name());
        return team == null ? "" : team.getName();
    }

    private static TabWidget headerOf(String line) {
        for (TabWidget widget : TabWidget.values()) {
            if (line.startsWith(widget.header)) return widget;
        }
        return null;
    }
}
