package brinerix.bax.features.screen.storage;

import java.util.regex.Matcher;

/**
 * One storage page: an ender chest page or a backpack slot, both 1-based. The type names are
 * written to the storage cache file, so they must not change.
 */
public record StoragePageId(Type type, int index) {

    public enum Type {
        ENDER_CHEST, BACKPACK
    }

    /**
     * The page a colour-free menu title shows, e.g. "Ender Chest (3/9)" gives ENDER_CHEST 3 and
     * "Large Backpack (Slot #5)" gives BACKPACK 5; any other title gives null.
     */
    public static StoragePageId fromTitle(String cleanTitle) {
        Matcher ec = StorageConstants.EC_PATTERN.matcher(cleanTitle);
        // The ender chest pattern is tried first, so a title matching both patterns counts as an
        // ender chest page.
        if (ec.matches()) return new StoragePageId(Type.ENDER_CHEST, Integer.parseInt(ec.group(1)));
        Matcher bp = StorageConstants.BP_PATTERN.matcher(cleanTitle);
        if (bp.matches()) return new StoragePageId(Type.BACKPACK, Integer.parseInt(bp.group(1)));
        // Callers must handle null for every title that is not a storage page.
        return null;
    }

    /** Display name, e.g. "Ender Chest Page 3" or "Backpack Slot 5". */
    public String label() {
        return (type == Type.ENDER_CHEST ? "Ender Chest Page " : "Backpack Slot ") + index;
    }

    /** The command that opens this page, without the slash, e.g. "enderchest 3". */
    public String command() {
        // For example, BACKPACK 5 gives "backpack 5", ready for ChatUtils.sendCommand.
        return (type == Type.ENDER_CHEST ? "enderchest " : "backpack ") + index;
    }
}
