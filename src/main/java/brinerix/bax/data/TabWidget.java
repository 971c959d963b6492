package brinerix.bax.data;

import java.util.List;

/**
 * Tab list widgets that {@link TablistData} fills each tick. The lines start with the header,
 * e.g. "Area: Hub", without § codes or leading spaces, followed by the widget's indented rows.
 */
public enum TabWidget {
    /**
     * headerOf tries the constants in this order and takes the first prefix match, so a header
     * that is a prefix of another must come after it.
     */
    AREA("Area:"),
    DUNGEON("Dungeon:"),
    PROFILE("Profile:");

    /** The start of the header row that opens this widget. */
    final String header;
    /** Replaced wholesale by TablistData; empty while the widget is not shown. */
    volatile List<String> lines = List.of();

    TabWidget(String header) {
        this.header = header;
    }

    public boolean isActive() {
        return !lines.isEmpty();
    }

    public List<String> getLines() {
        return lines;
    }
}
