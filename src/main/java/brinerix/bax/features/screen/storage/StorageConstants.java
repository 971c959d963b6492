package brinerix.bax.features.screen.storage;

import java.util.regex.Pattern;

public class StorageConstants {

    /** Ender Chest title pattern: "Ender Chest (2/9)" or "Ender Chest ✦ (3/9)" */
    public static final Pattern EC_PATTERN =
        Pattern.compile("Ender Chest (?:✦ )?\\((\\d+)/(\\d+)\\)");

    /** Backpack title pattern: "Large Backpack (Slot #1)" or "Large Backpack ✦ (Slot #2)" */
    public static final Pattern BP_PATTERN =
        Pattern.compile(".+ Backpack (?:✦ )?\\(Slot #(\\d+)\\)");

    /** "Storage" menu title. */
    public static final String STORAGE_TITLE = "Storage";

    // -- Grid dimensions --
    public static final int SLOT_SIZE = 18;
    /**
     * Also used as the wrap width when backpack tabs are laid out in rows.
     */
    public static final int GRID_COLS = 9;         // Hypixel storage grid width
    public static final int PADDING = 4;
    public static final int PANEL_GAP = 8;         // gap between inventory and storage panel
    public static final int HEADER_GAP = 12;       // gap between header text and panel top edge
    public static final int PANEL_PAD = 10;        // padding inside panel (around tabs + grid)
    public static final int INV_LABEL_H = 12;      // height reserved for "Inventory" label

    // -- Colors (ARGB) --
    public static final int PANEL_BG = 0xFF16171A;
    public static final int PANEL_BORDER = 0xFF34383F;
    public static final int HEADER_BG = 0xFF1B1D21;       // header band
    public static final int ACTIVE_BORDER = 0xFF323740;
    public static final int SLOT_BG = 0xFF212429;
    public static final int SLOT_BORDER_DARK = 0xFF16171A;
    public static final int SLOT_BORDER_LIGHT = 0xFF34383F;
    public static final int PAGE_HOVER = 0xFF2A2E34;
    public static final int TEXT_PRIMARY = 0xFFE7E9EC;
    public static final int TEXT_SECONDARY = 0xFF9DA3AC;
    public static final int TEXT_TITLE = 0xFFE7E9EC;
    /**
     * A low alpha with black RGB, drawn over inactive elements to darken them.
     */
    public static final int INACTIVE_DIMMING = 0x40000000;

    // -- Scroll tuning --
    public static final float SCROLL_SNAP = 1.5F;
    /**
     * Scroll values are in GUI units per frame.
     */
    public static final float SCROLL_SPEED = 0.4F;
    public static final float SCROLL_MIN_SPEED = 1.5F;
    public static final float SCROLL_STEP_FACTOR = 0.5F;

    // -- Search bar --
    public static final int SEARCH_BAR_W = 200;
    public static final int SEARCH_BAR_H = 16;
    public static final int SEARCH_BAR_GAP = 6;  // gap between search bar and tabs

    // -- Item tooltip --
    public static final int TOOLTIP_BG = 0xF01B1D21;
    public static final int TOOLTIP_BORDER = 0xFF34383F;

    // -- Tab row --
    public static final int TAB_ACTIVE_BG = 0xFF323740;

    // -- Thumbnail (whole-overlay view) --
    public static final float THUMB_SCALE = 0.65F;
    /**
     * Slot size in thumbnail units, half of SLOT_SIZE.
     */
    public static final int THUMB_SLOT = 9;
    public static final int THUMB_GAP = 4;            // gap between panels & sections
    public static final int THUMB_HEADER = 10;        // banner height inside panel
    /**
     * Limits how many thumbnail panels sit side by side before a section wraps to a new row.
     */
    public static final int GRID_MAX_COLS = 5;        // max panels per section row

    // -- Inventory section labels --
    public static final int SECTION_LABEL_H = 14;     // height reserved for section titles

    // -- Search input fields --
    public static final int INPUT_BG = 0xFF212429;
    public static final int INPUT_BG_FOCUSED = 0xFF16171A;
    public static final int INPUT_BORDER = 0xFF34383F;
    /**
     * The only non-grey color in the palette, marking the focused search field.
     */
    public static final int INPUT_BORDER_FOCUSED = 0xFF5B8DEF;
    public static final int INPUT_TEXT = 0xFFE7E9EC;
    public static final int INPUT_PLACEHOLDER = 0xFF848D97;
}
