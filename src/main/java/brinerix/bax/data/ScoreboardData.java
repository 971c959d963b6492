package brinerix.bax.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import brinerix.bax.utils.StringUtils;

/**
 * Caches the sidebar scoreboard's title and rows, read once per client tick.
 */
public final class ScoreboardData {

    /**
     * Characters Hypixel pads rows with to keep them unique: emoji outside the basic plane, the
     * football, and zero-width format characters.
     */
    private static final Pattern FILLER = Pattern.compile("[\\x{10000}-\\x{10FFFF}\u26BD\\p{Cf}]");

    /** The sidebar's order: highest score first, ties by owner name ignoring case. */
    private static final Comparator<PlayerScoreEntry> SIDEBAR_ORDER =
            Comparator.comparingInt(PlayerScoreEntry::value).reversed()
                    .thenComparing(PlayerScoreEntry::owner, String.CASE_INSENSITIVE_ORDER);

    /**
     * Each field is replaced whole, never changed in place, so a reader on another thread sees
     * either the old value or the new one.
     */
    private static volatile String title = "";
    private static volatile List<String> lines = List.of();

    private ScoreboardData() {}

    /**
     * Called by TickBridge only while a world is loaded. Without a sidebar objective the title is
     * "" and there are no lines.
     */
    public static void tick() {
        Scoreboard scoreboard = Minecraft.getInstance().level.getScoreboard();
        Objective objective = scoreboard.getDisplayObjective(DisplaySlot.SIDEBAR);
        if (objective == null) {
            title = "";
            lines = List.of();
            return;
        }

        title = clean(objective.getDisplayName().getString());
        List<String> rows = new ArrayList<>();
        // Sorted into the order the sidebar shows, so index 0 of the result is the top row on
        // screen.
        for (PlayerScoreEntry entry : scoreboard.listPlayerScores(objective).stream().sorted(SIDEBAR_ORDER).toList()) {
            // Hypixel writes the visible text into the row's team prefix and suffix.
            PlayerTeam team = scoreboard.getPlayersTeam(entry.owner());
            String row = team == null ? entry.owner()
                    : team.getPlayerPrefix().getString() + entry.owner() + team.getPlayerSuffix().getString();
            rows.add(clean(row));
        }
        // Assigned only once fully built, so getLines never returns a list that is still being
        // filled.
        lines = rows;
    }

    /**
     * Filler is removed first, so a filler character between § and its code cannot hide the code.
     */
    private static String clean(String text) {
        // For example "§" + a zero-width character + "cHub" first becomes "§cHub", and the § code
        // is then removed, giving "Hub".
        return StringUtils.noColorCodes(FILLER.matcher(text).replaceAll(""));
    }

    /** Never null; "" when there is no sidebar. */
    public static String getTitle() {
        return title;
    }

    /** Rows top to bottom, without § codes or filler characters. */
    public static List<String> getLines() {
        return lines;
    }
}
