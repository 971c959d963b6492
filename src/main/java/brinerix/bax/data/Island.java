/*
 * Maps area names to islands and gives each island its own named set of locations. Each enum
 * constant keeps an insertion-ordered map from location name to Location. The nested holder
 * classes fill those maps through register as their static fields initialize. The enum's static
 * block makes each holder load by calling its empty init method. fromAreaName resolves a free-form
 * area name to a constant by case-insensitive display name, falling back to UNKNOWN, and
 * findLocation then searches only that one island by exact name. The same name can be registered
 * under several islands as separate objects, so a lookup must start from the right island.
 */
package brinerix.bax.data;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each constant is one island whose display name is the key that fromAreaName matches against.
 * fromAreaName answers UNKNOWN for null or unmatched input, so callers of that method get a
 * constant and never null.
 */
public enum Island {

    // Fallback for area names that match no island
    UNKNOWN("Unknown"),

    HUB("Hub"),
    PRIVATE_ISLAND("Private Island"),

    /**
     * GARDEN, MINESHAFT, THE_RIFT, JERRYS_WORKSHOP and KUUDRA have no holder class in this enum,
     * so nothing here registers locations for them. Their getLocations is empty and findLocation
     * returns null for any name, unless register is called on them from elsewhere in the package.
     */
    GARDEN("Garden"),
    FARMING_ISLANDS("The Farming Islands"),
    THE_PARK("The Park"),
    SPIDERS_DEN("Spider's Den"),
    THE_END("The End"),
    CRIMSON_ISLE("Crimson Isle"),
    GOLD_MINE("Gold Mine"),
    DEEP_CAVERNS("Deep Caverns"),
    DWARVEN_MINES("Dwarven Mines"),
    CRYSTAL_HOLLOWS("Crystal Hollows"),
    MINESHAFT("Mineshaft"),
    GALATEA("Galatea"),
    DUNGEON_HUB("Dungeon Hub"),
    BACKWATER_BAYOU("Backwater Bayou"),
    THE_RIFT("The Rift"),
    JERRYS_WORKSHOP("Jerry's Workshop"),

    LOTUS_ATOLL("Lotus Atoll"),

    /**
     * The CATACOMBS island is separate from the Hub location named Catacombs Entrance. Its own
     * locations carry full names such as "The Catacombs (F1)".
     */
    CATACOMBS("Catacombs"),
    KUUDRA("Kuudra");

    /**
     * Also the source of the lower-cased keys in BY_NAME, so changing a display name changes which
     * area names fromAreaName accepts.
     */
    private final String displayName;
    /**
     * A separate map for each constant, created when the constant is constructed, so it already
     * exists when any holder class calls register. LinkedHashMap keeps registration order, which
     * is the order getLocations returns. For HUB that order starts with ABIPHONES_AND_CO and ends
     * with WIZARD_TOWER.
     */
    private final Map<String, Location> locationsByName = new LinkedHashMap<>();

    /**
     * Enum constants are constructed before BY_NAME is assigned, so this constructor must not
     * touch BY_NAME; at this point it is still null.
     */
    Island(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Creates a Location bound to this island, stores it under its exact name and returns it, so a
     * holder field and findLocation share one object. It is package-private, so only code in this
     * package can add locations.
     */
    Location register(String name) {
        Location loc = new Location(name, this);
        // A second register with a name already present replaces the stored value but keeps the
        // entry's original position. The earlier Location object is then no longer returned by
        // findLocation or getLocations. No island in this enum registers the same name twice.
        locationsByName.put(name, loc);
        return loc;
    }

    /**
     * Exact, case-sensitive lookup in this island only, with no trimming; it returns null when the
     * name is absent. For example, HUB.findLocation("Bank") returns Hub.BANK, while
     * HUB.findLocation("bank") and CRIMSON_ISLE.findLocation("Bank") both return null.
     */
    public Location findLocation(String name) {
        return locationsByName.get(name);
    }

    /**
     * Returns a read-only view over the live map values in registration order rather than a
     * snapshot. It rejects changes from callers but still shows any later registrations.
     * PRIVATE_ISLAND's view holds only YOUR_ISLAND.
     */
    public Collection<Location> getLocations() {
        return Collections.unmodifiableCollection(locationsByName.values());
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Static initializers run in textual order after the enum constants are created. This field
     * must stay above the static block, or the loop below would write into a null map.
     */
    private static final Map<String, Island> BY_NAME = new HashMap<>();

    static {
        // Keys are display names folded with the same no-argument toLowerCase used in
        // fromAreaName, so stored keys and lookups fold alike. For example, "Spider's Den" is
        // stored as "spider's den". No two display names here collide after folding.
        for (Island island : values()) {
            BY_NAME.put(island.displayName.toLowerCase(), island);
        }
        // Load the nested classes so their locations get registered
        Hub.init();
        PrivateIsland.init();
        FarmingIslands.init();
        ThePark.init();
        SpidersDen.init();
        TheEnd.init();
        CrimsonIsle.init();
        GoldMine.init();
        DeepCaverns.init();
        DwarvenMines.init();
        CrystalHollows.init();
        Galatea.init();
        DungeonHub.init();
        BackwaterBayou.init();
        LotusAtoll.init();
        // Calling a static method forces its holder class to initialize, which runs that class's
        // register calls. A new holder class needs its own init call here, or its island stays
        // empty until some code touches one of its fields. If a holder field is read before Island
        // has loaded, the holder's initialization starts Island's. The init call on the holder
        // already in progress then returns at once, and that holder's registrations finish when
        // its own initialization resumes.
        Catacombs.init();
    }

    /**
     * Maps a scoreboard-style area name to an island and never returns null.
     */
    public static Island fromAreaName(String name) {
        // Null is treated like an unknown name rather than failing.
        if (name == null) return UNKNOWN;
        // Surrounding whitespace and case are ignored, but the rest must match a display name
        // exactly. For example, "  crimson isle " becomes "crimson isle" and returns CRIMSON_ISLE.
        // "Crimson" and "The Crimson Isle" both return UNKNOWN, and "unknown" also returns UNKNOWN
        // because that constant's display name is in the map too.
        return BY_NAME.getOrDefault(name.trim().toLowerCase(), UNKNOWN);
    }

    // =========================================================================
    //  HUB
    // =========================================================================

    public static final class Hub {
        /**
         * Each holder class field is created by register, so a field and HUB.findLocation with the
         * same string give the same object. The order of fields sets the order of
         * HUB.getLocations.
         */
        public static final Location ABIPHONES_AND_CO      = HUB.register("Abiphones & Co.");
        public static final Location PET_CARE               = HUB.register("Pet Care");
        public static final Location ARCHERY_RANGE          = HUB.register("Archery Range");
        public static final Location ARTISTS_ABODE          = HUB.register("Artist's Abode");
        public static final Location AUCTION_HOUSE          = HUB.register("Auction House");
        public static final Location BANK                   = HUB.register("Bank");
        public static final Location BLACKSMITH             = HUB.register("Blacksmith");
        public static final Location CANVAS_ROOM            = HUB.register("Canvas Room");
        /**
         * A Hub location, distinct from the CATACOMBS island and its floor locations.
         */
        public static final Location CATACOMBS_ENTRANCE     = HUB.register("Catacombs Entrance");
        public static final Location COAL_MINE              = HUB.register("Coal Mine");
        public static final Location COMBAT_SETTLEMENT      = HUB.register("Combat Settlement");
        /**
         * Crimson Isle registers its own "Community Center", so the two are different objects.
         * HUB.findLocation finds only this one.
         */
        public static final Location COMMUNITY_CENTER       = HUB.register("Community Center");
        public static final Location CRYPTS                 = HUB.register("Crypts");
        public static final Location FARM                   = HUB.register("Farm");
        public static final Location FARMHOUSE              = HUB.register("Farmhouse");
        public static final Location FASHION_SHOP           = HUB.register("Fashion Shop");
        public static final Location FISHING_OUTPOST        = HUB.register("Fishing Outpost");
        public static final Location FLOWER_HOUSE           = HUB.register("Flower House");
        public static final Location FOREST                 = HUB.register("Forest");
        public static final Location GRAVEYARD              = HUB.register("Graveyard");
        public static final Location MINING_DISTRICT        = HUB.register("Mining District");
        public static final Location MOUNTAIN               = HUB.register("Mountain");
        public static final Location RUINS                  = HUB.register("Ruins");
        public static final Location SHENS_AUCTION          = HUB.register("Shen's Auction");
        public static final Location TAVERN                 = HUB.register("Tavern");
        public static final Location TAYLORS_SHOP           = HUB.register("Taylor's Shop");
        public static final Location THAUMATURGIST          = HUB.register("Thaumaturgist");
        public static final Location TRADE_CENTER           = HUB.register("Trade Center");
        public static final Location UNINCORPORATED         = HUB.register("Unincorporated");
        /**
         * DWARVEN_MINES also registers "Village" as a separate Location.
         */
        public static final Location VILLAGE                = HUB.register("Village");
        public static final Location WILDERNESS             = HUB.register("Wilderness");
        public static final Location WIZARD_TOWER           = HUB.register("Wizard Tower");

        /**
         * Empty on purpose: calling it only triggers this class's static initialization from the
         * Island static block.
         */
        static void init() {}
        /**
         * No instances; the class exists only to hold its registered fields.
         */
        private Hub() {}
    }

    // =========================================================================
    //  PRIVATE ISLAND
    // =========================================================================

    public static final class PrivateIsland {
        /**
         * The only location registered for PRIVATE_ISLAND.
         */
        public static final Location YOUR_ISLAND = PRIVATE_ISLAND.register("Your Island");

        static void init() {}
        private PrivateIsland() {}
    }

    // =========================================================================
    //  THE FARMING ISLANDS
    // =========================================================================

    public static final class FarmingIslands {
        /**
         * Unqualified FARMING_ISLANDS works here because no field in this class shares that name.
         */
        public static final Location DESERT_MOUNTAIN        = FARMING_ISLANDS.register("Desert Mountain");
        public static final Location DESERT_SETTLEMENT      = FARMING_ISLANDS.register("Desert Settlement");
        public static final Location GLOWING_MUSHROOM_CAVE  = FARMING_ISLANDS.register("Glowing Mushroom Cave");
        public static final Location JAKES_HOUSE            = FARMING_ISLANDS.register("Jake's House");
        public static final Location MUSHROOM_DESERT        = FARMING_ISLANDS.register("Mushroom Desert");
        public static final Location MUSHROOM_GORGE         = FARMING_ISLANDS.register("Mushroom Gorge");
        public static final Location OASIS                  = FARMING_ISLANDS.register("Oasis");
        public static final Location OVERGROWN_MUSHROOM_CAVE = FARMING_ISLANDS.register("Overgrown Mushroom Cave");
        public static final Location SHEPHERDS_KEEP         = FARMING_ISLANDS.register("Shepherd's Keep");
        public static final Location THE_BARN               = FARMING_ISLANDS.register("The Barn");
        public static final Location TRAPPERS_DEN           = FARMING_ISLANDS.register("Trapper's Den");
        public static final Location WINDMILL               = FARMING_ISLANDS.register("Windmill");

        static void init() {}
        private FarmingIslands() {}
    }

    // =========================================================================
    //  THE PARK
    // =========================================================================

    public static final class ThePark {
        /**
         * The qualification is required here. This class declares its own THE_PARK field, so a
         * bare THE_PARK would name that field rather than the enum constant.
         */
        public static final Location BIRCH_PARK         = Island.THE_PARK.register("Birch Park");
        public static final Location DARK_THICKET        = Island.THE_PARK.register("Dark Thicket");
        public static final Location HOWLING_CAVE        = Island.THE_PARK.register("Howling Cave");
        public static final Location JUNGLE_ISLAND       = Island.THE_PARK.register("Jungle Island");
        public static final Location MELODYS_PLATEAU     = Island.THE_PARK.register("Melody's Plateau");
        public static final Location SAVANNA_WOODLAND    = Island.THE_PARK.register("Savanna Woodland");
        public static final Location SPRUCE_WOODS        = Island.THE_PARK.register("Spruce Woods");
        /**
         * A Location whose name equals its island's display name. HUB.findLocation("The Park")
         * still returns null, because only THE_PARK holds it.
         */
        public static final Location THE_PARK            = Island.THE_PARK.register("The Park");
        public static final Location TRIALS_OF_FIRE      = Island.THE_PARK.register("Trials of Fire");
        public static final Location VIKING_LONGHOUSE    = Island.THE_PARK.register("Viking Longhouse");

        static void init() {}
        private ThePark() {}
    }

    // =========================================================================
    //  SPIDER'S DEN
    // =========================================================================

    public static final class SpidersDen {
        /**
         * Qualified because this class declares fields named SPIDERS_DEN and THE_END that would
         * hide the enum constants.
         */
        public static final Location ARACHNES_BURROW     = Island.SPIDERS_DEN.register("Arachne's Burrow");
        public static final Location ARACHNES_SANCTUARY  = Island.SPIDERS_DEN.register("Arachne's Sanctuary");
        public static final Location GRANDMAS_HOUSE      = Island.SPIDERS_DEN.register("Grandma's House");
        public static final Location SPIDER_MOUND        = Island.SPIDERS_DEN.register("Spider Mound");
        public static final Location SPIDERS_DEN         = Island.SPIDERS_DEN.register("Spider's Den");
        /**
         * Registered under SPIDERS_DEN, so it is a different object from TheEnd.THE_END.
         * fromAreaName("The End") returns the THE_END island, not this location.
         */
        public static final Location THE_END             = Island.SPIDERS_DEN.register("The End");

        static void init() {}
        private SpidersDen() {}
    }

    // =========================================================================
    //  THE END
    // =========================================================================

    public static final class TheEnd {
        /**
         * Qualified because this class's own THE_END field would hide the enum constant.
         */
        public static final Location DRAGONS_NEST             = Island.THE_END.register("Dragon's Nest");
        public static final Location THE_END                  = Island.THE_END.register("The End");
        public static final Location VOID_SEPULTURE           = Island.THE_END.register("Void Sepulture");
        public static final Location VOID_SLATE               = Island.THE_END.register("Void Slate");
        public static final Location ZEALOT_BRUISER_HIDEOUT   = Island.THE_END.register("Zealot Bruiser Hideout");

        static void init() {}
        private TheEnd() {}
    }

    // =========================================================================
    //  CRIMSON ISLE
    // =========================================================================

    public static final class CrimsonIsle {
        /**
         * Qualified because this class's CRIMSON_ISLE field would hide the enum constant.
         */
        public static final Location BLAZING_VOLCANO        = Island.CRIMSON_ISLE.register("Blazing Volcano");
        public static final Location BURNING_DESERT         = Island.CRIMSON_ISLE.register("Burning Desert");
        public static final Location CATHEDRAL              = Island.CRIMSON_ISLE.register("Cathedral");
        public static final Location CHIEFS_HUT             = Island.CRIMSON_ISLE.register("Chief's Hut");
        public static final Location COMMUNITY_CENTER       = Island.CRIMSON_ISLE.register("Community Center");
        public static final Location COURTYARD              = Island.CRIMSON_ISLE.register("Courtyard");
        public static final Location CRIMSON_FIELDS         = Island.CRIMSON_ISLE.register("Crimson Fields");
        public static final Location CRIMSON_ISLE           = Island.CRIMSON_ISLE.register("Crimson Isle");
        public static final Location DOJO                   = Island.CRIMSON_ISLE.register("Dojo");
        public static final Location DRAGONTAIL             = Island.CRIMSON_ISLE.register("Dragontail");
        public static final Location DRAGONTAIL_BANK        = Island.CRIMSON_ISLE.register("Dragontail Bank");
        public static final Location DRAGONTAIL_BLACKSMITH  = Island.CRIMSON_ISLE.register("Dragontail Blacksmith");
        public static final Location DRAGONTAIL_TOWNSQUARE  = Island.CRIMSON_ISLE.register("Dragontail Townsquare");
        public static final Location FORGOTTEN_SKULL        = Island.CRIMSON_ISLE.register("Forgotten Skull");
        public static final Location IGRUPANS_HOUSE         = Island.CRIMSON_ISLE.register("Igrupan's House");
        public static final Location MAGE_OUTPOST           = Island.CRIMSON_ISLE.register("Mage Outpost");
        public static final Location MAGMA_CHAMBER          = Island.CRIMSON_ISLE.register("Magma Chamber");
        public static final Location MATRIARCHS_LAIR        = Island.CRIMSON_ISLE.register("Matriarch's Lair");
        public static final Location MYSTIC_MARSH           = Island.CRIMSON_ISLE.register("Mystic Marsh");
        public static final Location ODGERS_HUT             = Island.CRIMSON_ISLE.register("Odger's Hut");
        public static final Location SCARLETON              = Island.CRIMSON_ISLE.register("Scarleton");
        public static final Location SCARLETON_AUCTION_HOUSE = Island.CRIMSON_ISLE.register("Scarleton Auction House");
        public static final Location SCARLETON_BANK          = Island.CRIMSON_ISLE.register("Scarleton Bank");
        public static final Location SCARLETON_PLAZA         = Island.CRIMSON_ISLE.register("Scarleton Plaza");
        public static final Location STRONGHOLD             = Island.CRIMSON_ISLE.register("Stronghold");
        public static final Location THE_BASTION            = Island.CRIMSON_ISLE.register("The Bastion");
        public static final Location THE_WASTELAND          = Island.CRIMSON_ISLE.register("The Wasteland");
        public static final Location THRONE_ROOM            = Island.CRIMSON_ISLE.register("Throne Room");

        static void init() {}
        private CrimsonIsle() {}
    }

    // =========================================================================
    //  GOLD MINE
    // =========================================================================

    public static final class GoldMine {
        /**
         * Registered under GOLD_MINE, so it is a separate object from DeepCaverns.DEEP_CAVERNS.
         * GOLD_MINE.findLocation("Deep Caverns") returns this one.
         */
        public static final Location DEEP_CAVERNS = Island.GOLD_MINE.register("Deep Caverns");
        public static final Location GOLD_MINE     = Island.GOLD_MINE.register("Gold Mine");

        static void init() {}
        private GoldMine() {}
    }

    // =========================================================================
    //  DEEP CAVERNS
    // =========================================================================

    public static final class DeepCaverns {
        /**
         * Qualified because this class's DEEP_CAVERNS field would hide the enum constant.
         */
        public static final Location DEEP_CAVERNS       = Island.DEEP_CAVERNS.register("Deep Caverns");
        public static final Location DIAMOND_RESERVE    = Island.DEEP_CAVERNS.register("Diamond Reserve");
        public static final Location GUNPOWDER_MINES    = Island.DEEP_CAVERNS.register("Gunpowder Mines");
        public static final Location LAPIS_QUARRY       = Island.DEEP_CAVERNS.register("Lapis Quarry");
        public static final Location OBSIDIAN_SANCTUARY = Island.DEEP_CAVERNS.register("Obsidian Sanctuary");
        public static final Location PIGMENS_DEN        = Island.DEEP_CAVERNS.register("Pigmen's Den");
        public static final Location SLIMEHILL          = Island.DEEP_CAVERNS.register("Slimehill");

        static void init() {}
        private DeepCaverns() {}
    }

    // =========================================================================
    //  DWARVEN MINES
    // =========================================================================

    public static final class DwarvenMines {
        /**
         * Qualified because this class's DWARVEN_MINES field would hide the enum constant.
         */
        public static final Location BARRACKS_OF_HEROES  = Island.DWARVEN_MINES.register("Barracks of Heroes");
        public static final Location CLIFFSIDE_VEINS     = Island.DWARVEN_MINES.register("Cliffside Veins");
        public static final Location DIVANS_GATEWAY      = Island.DWARVEN_MINES.register("Divan's Gateway");
        public static final Location DWARVEN_BASE_CAMP   = Island.DWARVEN_MINES.register("Dwarven Base Camp");
        public static final Location DWARVEN_MINES       = Island.DWARVEN_MINES.register("Dwarven Mines");
        public static final Location DWARVEN_VILLAGE     = Island.DWARVEN_MINES.register("Dwarven Village");
        public static final Location FAR_RESERVE         = Island.DWARVEN_MINES.register("Far Reserve");
        public static final Location FORGE_BASIN         = Island.DWARVEN_MINES.register("Forge Basin");
        public static final Location GATES_TO_THE_MINES  = Island.DWARVEN_MINES.register("Gates to the Mines");
        public static final Location GLACITE_TUNNELS     = Island.DWARVEN_MINES.register("Glacite Tunnels");
        public static final Location GOBLIN_BURROWS      = Island.DWARVEN_MINES.register("Goblin Burrows");
        public static final Location GRANDPA_WOLFS_CAVE  = Island.DWARVEN_MINES.register("Grandpa Wolf's Cave");
        public static final Location GREAT_GLACITE_LAKE  = Island.DWARVEN_MINES.register("Great Glacite Lake");
        public static final Location GREAT_ICE_WALL      = Island.DWARVEN_MINES.register("Great Ice Wall");
        public static final Location GREAT_ICEOURT       = Island.DWARVEN_MINES.register("Great Iceourt");
        public static final Location HANGING_COURT       = Island.DWARVEN_MINES.register("Hanging Court");
        public static final Location LAVA_SPRINGS        = Island.DWARVEN_MINES.register("Lava Springs");
        public static final Location PALACE_BRIDGE       = Island.DWARVEN_MINES.register("Palace Bridge");
        public static final Location RAMPARTS_QUARRY     = Island.DWARVEN_MINES.register("Rampart's Quarry");
        public static final Location ROYAL_MINES         = Island.DWARVEN_MINES.register("Royal Mines");
        public static final Location ROYAL_PALACE        = Island.DWARVEN_MINES.register("Royal Palace");
        public static final Location THE_FORGE           = Island.DWARVEN_MINES.register("The Forge");
        public static final Location THE_LIFT            = Island.DWARVEN_MINES.register("The Lift");
        public static final Location THE_MIST            = Island.DWARVEN_MINES.register("The Mist");
        public static final Location UPPER_MINES         = Island.DWARVEN_MINES.register("Upper Mines");
        public static final Location VILLAGE             = Island.DWARVEN_MINES.register("Village");

        static void init() {}
        private DwarvenMines() {}
    }

    // =========================================================================
    //  CRYSTAL HOLLOWS
    // =========================================================================

    public static final class CrystalHollows {
        /**
         * No field here shares the island's name, so the bare constant name resolves to the enum.
         */
        public static final Location CRYSTAL_NUCLEUS     = CRYSTAL_HOLLOWS.register("Crystal Nucleus");
        public static final Location GOBLIN_HOLDOUT      = CRYSTAL_HOLLOWS.register("Goblin Holdout");
        public static final Location GOBLIN_QUEENS_DEN   = CRYSTAL_HOLLOWS.register("Goblin Queen's Den");
        public static final Location JUNGLE              = CRYSTAL_HOLLOWS.register("Jungle");
        public static final Location JUNGLE_TEMPLE       = CRYSTAL_HOLLOWS.register("Jungle Temple");
        /**
         * The stored key contains a non-ASCII character, and findLocation needs exactly that
         * character; a plain "u" spelling returns null.
         */
        public static final Location KHAZAD_DUM          = CRYSTAL_HOLLOWS.register("Khazad-dûm");
        public static final Location LOST_PRECURSOR_CITY = CRYSTAL_HOLLOWS.register("Lost Precursor City");
        public static final Location MAGMA_FIELDS        = CRYSTAL_HOLLOWS.register("Magma Fields");
        public static final Location MINES_OF_DIVAN      = CRYSTAL_HOLLOWS.register("Mines of Divan");
        public static final Location MITHRIL_DEPOSITS    = CRYSTAL_HOLLOWS.register("Mithril Deposits");
        public static final Location PRECURSOR_REMNANTS  = CRYSTAL_HOLLOWS.register("Precursor Remnants");

        static void init() {}
        private CrystalHollows() {}
    }

    // =========================================================================
    //  GALATEA
    // =========================================================================

    public static final class Galatea {
        /**
         * GALATEA needs no qualification; none of this class's fields hide it.
         */
        public static final Location DRAGONS_LAIR          = GALATEA.register("Dragon's Lair");
        public static final Location EVERGREEN_PLATEAU    = GALATEA.register("Evergreen Plateau");
        public static final Location MOONGLADE_MARSH      = GALATEA.register("Moonglade Marsh");
        public static final Location MOONGLADES_EDGE      = GALATEA.register("Moonglade's Edge");
        public static final Location MURKWATER_DEPTHS     = GALATEA.register("Murkwater Depths");
        public static final Location MURKWATER_LOCH       = GALATEA.register("Murkwater Loch");
        public static final Location MURKWATER_OUTPOST    = GALATEA.register("Murkwater Outpost");
        public static final Location NORTH_REACHES        = GALATEA.register("North Reaches");
        public static final Location NORTH_WETLANDS       = GALATEA.register("North Wetlands");
        public static final Location RED_HOUSE            = GALATEA.register("Red House");
        public static final Location SOUTH_REACHES        = GALATEA.register("South Reaches");
        public static final Location SOUTH_WETLANDS       = GALATEA.register("South Wetlands");
        public static final Location SQUID_CAVE            = GALATEA.register("Squid Cave");
        /**
         * findLocation is case-sensitive, so the mixed-case spelling must match exactly.
         */
        public static final Location SWAMPCUT_INC         = GALATEA.register("SwampCut Inc.");
        public static final Location TANGLEBURG           = GALATEA.register("Tangleburg");
        public static final Location TANGLEBURG_BANK      = GALATEA.register("Tangleburg Bank");
        public static final Location TANGLEBURGS_PATH     = GALATEA.register("Tangleburg's Path");
        public static final Location TOMB_FLOODWAY        = GALATEA.register("Tomb Floodway");
        public static final Location TRANQUIL_PASS        = GALATEA.register("Tranquil Pass");
        public static final Location TRANQUILITY_SANCTUM  = GALATEA.register("Tranquility Sanctum");
        public static final Location VERDANT_SUMMIT       = GALATEA.register("Verdant Summit");
        public static final Location WEST_REACHES         = GALATEA.register("West Reaches");
        public static final Location WESTBOUND_WETLANDS   = GALATEA.register("Westbound Wetlands");
        public static final Location WYRMGROVE_TOMB       = GALATEA.register("Wyrmgrove Tomb");

        static void init() {}
        private Galatea() {}
    }

    // =========================================================================
    //  DUNGEON HUB
    // =========================================================================

    public static final class DungeonHub {
        /**
         * Qualified because this class's DUNGEON_HUB field would hide the enum constant; the same
         * holds for the next two holders.
         */
        public static final Location DUNGEON_HUB = Island.DUNGEON_HUB.register("Dungeon Hub");

        static void init() {}
        private DungeonHub() {}
    }

    // =========================================================================
    //  BACKWATER BAYOU
    // =========================================================================

    public static final class BackwaterBayou {
        public static final Location BACKWATER_BAYOU = Island.BACKWATER_BAYOU.register("Backwater Bayou");

        static void init() {}
        private BackwaterBayou() {}
    }

    // =========================================================================
    //  LOTUS ATOLL
    // =========================================================================

    public static final class LotusAtoll {
        public static final Location LOTUS_ATOLL = Island.LOTUS_ATOLL.register("Lotus Atoll");

        static void init() {}
        private LotusAtoll() {}
    }

    // =========================================================================
    //  CATACOMBS
    // =========================================================================

    public static final class Catacombs {
        /**
         * Every location here is keyed by the full parenthesized name. findLocation("E") or
         * findLocation("F1") return null; only "The Catacombs (E)" and the like match.
         */
        public static final Location ENTRANCE = CATACOMBS.register("The Catacombs (E)");
        public static final Location F1       = CATACOMBS.register("The Catacombs (F1)");
        public static final Location F2       = CATACOMBS.register("The Catacombs (F2)");
        public static final Location F3       = CATACOMBS.register("The Catacombs (F3)");
        public static final Location F4       = CATACOMBS.register("The Catacombs (F4)");
        public static final Location F5       = CATACOMBS.register("The Catacombs (F5)");
        public static final Location F6       = CATACOMBS.register("The Catacombs (F6)");
        public static final Location F7       = CATACOMBS.register("The Catacombs (F7)");
        public static final Location M1       = CATACOMBS.register("The Catacombs (M1)");
        public static final Location M2       = CATACOMBS.register("The Catacombs (M2)");
        public static final Location M3       = CATACOMBS.register("The Catacombs (M3)");
        public static final Location M4       = CATACOMBS.register("The Catacombs (M4)");
        public static final Location M5       = CATACOMBS.register("The Catacombs (M5)");
        public static final Location M6       = CATACOMBS.register("The Catacombs (M6)");
        public static final Location M7       = CATACOMBS.register("The Catacombs (M7)");

        static void init() {}
        private Catacombs() {}
    }
}
