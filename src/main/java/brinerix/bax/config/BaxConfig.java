/*
 * Holds every user setting as public fields grouped into nested category and group objects, with
 * annotations giving each option's label, search tags and editor widget for the schimgui config
 * UI. loadConfig runs a fixed sequence after the inherited load: it rebuilds nested objects a
 * stored file left null, clamps numbers and forces alpha on opaque colors in validate, then copies
 * deprecated position fields into the hudStates map. HUD placement is looked up by string id
 * through getHudState, which creates and stores a per-id default on first use, so every caller
 * shares the map and the objects it returns. A few getters and colorWithAlpha give other code
 * direct access to live values.
 */
package brinerix.bax.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import brinerix.bax.features.automation.AutomationManagerScreen;
import brinerix.bax.features.misc.ProportionsScreen;
import brinerix.bax.hud.HudEditorScreen;
import brinerix.bax.hud.VanillaHudEditorScreen;
import brinerix.bax.utils.McClient;
import brinerix.schimgui.annotations.Button;
import brinerix.schimgui.annotations.Category;
import brinerix.schimgui.annotations.ColorPicker;
import brinerix.schimgui.annotations.ConfigOption;
import brinerix.schimgui.annotations.Dropdown;
import brinerix.schimgui.annotations.Group;
import brinerix.schimgui.annotations.MultiSelect;
import brinerix.schimgui.annotations.Slider;
import brinerix.schimgui.annotations.Switch;
import brinerix.schimgui.annotations.VisibleIf;
import brinerix.schimgui.config.ImGuiConfig;

/**
 * Every setting is a public mutable field, so callers read and write settings directly on this
 * object. The category and group classes are non-static inner classes, so each instance is tied to
 * the BaxConfig that created it and must be built with outer.new Inner().
 */
public class BaxConfig extends ImGuiConfig {

    /**
     * Java runs the field initializers below only after super("bax") returns, so the defaults are
     * in place when the constructor finishes; stored values come in later through loadConfig.
     */
    public BaxConfig() {
        super("bax");
    }

    // ==================== CATEGORIES ====================

    public General general = new General();
    /**
     * Each category starts as a fresh instance, and because these are inner classes, new Mining()
     * here binds to this config implicitly. Some of them are rebuilt by initNullNestedObjects when
     * a loaded file leaves them null.
     */
    public Mining mining = new Mining();
    public Fishing fishing = new Fishing();
    public Combat combat = new Combat();
    public Chat chat = new Chat();
    public Storage storage = new Storage();
    public Misc misc = new Misc();
    public StatusBars statusBars = new StatusBars();

    /**
     * A HashSet, so an index added twice is stored once and iteration order is not defined. It
     * sits outside every category class and has no option annotation.
     */
    public Set<Integer> lockedSlotIndices = new HashSet<>();

    // ==================== GENERAL ====================
    @Category(name = "General", description = "General settings", searchTags = {"general", "settings", "config"})
    public class General {
        @ConfigOption(
                name = "Edit HUD Layout",
                description = "Opens the HUD editor to reposition elements",
                searchTags = {"hud", "layout", "editor", "position"}
        )
        @Button
        public transient Runnable editHudLayout = () -> {
            // The lambda body runs only when the button fires, so McClient.screen() is read at
            // click time and the editor gets whatever screen is open then. The field is transient,
            // so serializers that honor the modifier skip it.
            McClient.showScreen(new HudEditorScreen(McClient.screen()));
        };

        @ConfigOption(
                name = "Edit Vanilla HUD Layout",
                description = "Opens the editor to reposition vanilla HUD elements",
                searchTags = {"vanilla", "hud", "layout", "editor", "position", "health", "hotbar", "xp", "boss"}
        )
        @Button
        public transient Runnable editVanillaHudLayout = () -> {
            // Same pattern as the HUD layout button: the vanilla HUD editor receives the screen
            // open at click time.
            McClient.showScreen(new VanillaHudEditorScreen(McClient.screen()));
        };

        // Stored as an ARGB int. allowAlpha is false, and validate ORs 0xFF000000 into this value
        // on every load, so a stored 0x005B8DEF comes back as 0xFF5B8DEF.
        @ConfigOption(
                name = "Theme Color",
                description = "Main color for text and HUD",
                searchTags = {"accent", "color", "hud", "text", "default"}
        )
        @ColorPicker(allowAlpha = false)
        public int accentColor = 0xFF5B8DEF;

        @ConfigOption(
                name = "HUD Background",
                description = "Draws a background behind HUD elements",
                searchTags = {"hud", "background", "overlay", "opacity"}
        )
        @Switch
        public boolean hudBackground = true;

        @ConfigOption(
                name = "Automations",
                description = "Manage automations with a visual node editor",
                searchTags = {"automation", "alert", "node", "trigger", "action", "sound", "flash"}
        )
        @Button
        public transient Runnable automationEditor = () -> {
            // Unlike the two HUD editors, the automation manager is built without the current
            // screen as an argument.
            McClient.showScreen(new AutomationManagerScreen());
        };
    }

    // ==================== MINING ====================
    @Category(name = "Mining", description = "Mining related features", searchTags = {"mining", "commission", "dwarven", "crystal hollows", "glacite"})
    public class Mining {
        // Mining has no options of its own, only these two groups. initNullNestedObjects rebuilds
        // corpseHighlight when a loaded file leaves it null, but does not rebuild commissions.
        public Commissions commissions = new Commissions();
        public CorpseHighlight corpseHighlight = new CorpseHighlight();

        @Group(name = "Commissions", description = "Commission related features", searchTags = {"commission", "pigeon", "screen", "dwarven"})
        public class Commissions {
            @ConfigOption(
                    name = "Custom Commission Screen",
                    description = "Replaces vanilla commission GUI with a custom screen",
                    searchTags = {"commission", "pigeon", "screen", "custom", "gui", "dwarven"}
            )
            @Switch
            public boolean commissionScreenEnabled = false;

            @ConfigOption(
                    name = "Hide Tooltip Bloat",
                    description = "Hides generic intro text from commission tooltips",
                    searchTags = {"commission", "tooltip", "bloat", "minimal", "clean"}
            )
            @Switch
            public boolean hideTooltipBloat = true;

            @ConfigOption(
                    name = "Completion Notification",
                    description = "Sends a notification when a commission is completed",
                    searchTags = {"commission", "complete", "notification", "alert"}
            )
            @Switch
            public boolean completionNotification = false;

            @ConfigOption(
                    name = "Commission HUD",
                    description = "Shows active Commissions in your HUD",
                    searchTags = {"commissionhud"}
            )
            @Switch
            public boolean commissionhud = false;

            @ConfigOption(
                    name = "Show Progress",
                    description = "Shows commission progress on the HUD",
                    searchTags = {"commission", "progress", "percentage"}
            )
            @Switch
            public boolean showProgress = true;

            // Has no option annotation. migrateLegacyPositions reads this position and the anchor
            // below and copies them into hudStates under "commission_display", but only when that
            // entry is missing and x or y differs from 10.
            public Position commissionDisplayPosition = new Position();

            // Copied only together with a moved position. If x and y are still 10, a changed
            // anchor alone does not trigger migration.
            public Anchor commissionDisplayAnchor = new Anchor();
        }

        @Group(name = "Corpse Highlight", description = "Highlights corpses in Glacite Mineshaft", searchTags = {"corpse", "highlight", "mineshaft", "glacite", "lapis", "tungsten", "umber", "vanguard", "esp"})
        public class CorpseHighlight {
            @ConfigOption(name = "Enabled", description = "Highlights corpses in Glacite Mineshaft", searchTags = {"corpse", "highlight", "enable"})
            @Switch
            public boolean enabled = true;

            @ConfigOption(name = "Hide Opened", description = "Hides corpses after you interact with them", searchTags = {"corpse", "hide", "opened"})
            @Switch
            public boolean hideOpened = true;

            @ConfigOption(name = "Show Tracers", description = "Draws tracer lines to corpses", searchTags = {"corpse", "tracer", "line"})
            @Switch
            public boolean showTracers = true;

            // The four corpse colors are opaque ARGB pickers. Unlike the accent and tint colors,
            // validate does not force their alpha byte, so they keep whatever alpha the file
            // holds.
            @ConfigOption(name = "Lapis Color", description = "Color for Lapis corpses", searchTags = {"lapis", "color", "blue"})
            @ColorPicker(allowAlpha = false)
            public int lapisColor = 0xFF5555FF;

            @ConfigOption(name = "Tungsten Color", description = "Color for Tungsten corpses", searchTags = {"tungsten", "mineral", "color", "gray"})
            @ColorPicker(allowAlpha = false)
            public int tungstenColor = 0xFFAAAAAA;

            @ConfigOption(name = "Umber Color", description = "Color for Umber corpses", searchTags = {"umber", "yog", "color", "red"})
            @ColorPicker(allowAlpha = false)
            public int umberColor = 0xFFFF5555;

            @ConfigOption(name = "Vanguard Color", description = "Color for Vanguard corpses", searchTags = {"vanguard", "color", "light blue"})
            @ColorPicker(allowAlpha = false)
            public int vanguardColor = 0xFF55FFFF;
        }
    }

    // ==================== FISHING ====================
    @Category(name = "Fishing", description = "Fishing related features", searchTags = {"fishing", "hotspot", "lava"})
    public class Fishing {
        public TranslucentLava translucentLava = new TranslucentLava();
        // validate recreates translucentWater when a loaded file leaves it null, and does so
        // before forcing its tint alpha.
        public TranslucentWater translucentWater = new TranslucentWater();

        @Group(name = "Translucent Lava", description = "Makes lava translucent for better visibility", searchTags = {"lava", "translucent", "water", "visibility"})
        public class TranslucentLava {
            @ConfigOption(name = "Enabled", description = "Makes lava translucent like water", searchTags = {"lava", "translucent", "enable"})
            @Switch
            public boolean enabled = false;

            // validate forces the alpha byte to 0xFF on load, so only the RGB part of this color
            // is kept from the file.
            @ConfigOption(name = "Tint Color", description = "Tint applied to the translucent lava", searchTags = {"tint", "color", "lava"})
            @ColorPicker(allowAlpha = false)
            public int tintColor = 0xFF3F76E4;
        }

        @Group(name = "Tinted Water", description = "Applies a custom tint color to water", searchTags = {"water", "tint", "color", "visibility"})
        public class TranslucentWater {
            @ConfigOption(name = "Enabled", description = "Applies a custom tint to water", searchTags = {"water", "tint", "enable"})
            @Switch
            public boolean enabled = false;

            // Same default and the same alpha forcing in validate as the lava tint, but stored
            // separately, so the two can differ.
            @ConfigOption(name = "Tint Color", description = "Tint applied to water", searchTags = {"tint", "color", "water"})
            @ColorPicker(allowAlpha = false)
            public int tintColor = 0xFF3F76E4;
        }
    }

    // ==================== COMBAT ====================
    @Category(name = "Combat", description = "Combat and mob related features", searchTags = {"combat", "mob", "fight", "loot", "health"})
    public class Combat {
        // The outer class exposes this group through getElusiveHealthBar and
        // getHealthBarTrackedMobs.
        public MobHealthDisplay mobHealthDisplay = new MobHealthDisplay();

        @Group(name = "Mob Health Display", description = "Shows health of tracked mobs on HUD", searchTags = {"health", "mob", "boss", "display", "tracker"})
        public class MobHealthDisplay {
            @ConfigOption(name = "Enabled", description = "Displays tracked mob health on HUD", searchTags = {"health", "display", "hud", "enable"})
            @Switch
            public boolean enabled = true;

            // The options array and the default list below hold the same ten names, so every
            // built-in option starts selected. customEntriesField names trackedMobsCustom as a
            // string, so renaming that field also means changing this value.
            @ConfigOption(name = "Tracked Mobs", description = "Right-click to remove custom entries", searchTags = {"tracked", "mobs", "boss", "list"})
            @MultiSelect(
                    options = {
                            "Minos Inquisitor",
                            "Lord Jawbus",
                            "Plhlegblast",
                            "Ragnarok",
                            "Thunder",
                            "Titanoboa",
                            "Wiki Tiki",
                            "King Minos",
                            "Sphinx",
                            "Manticore"
                    },
                    allowCustom = true,
                    customEntriesField = "trackedMobsCustom"
            )
            public List<String> trackedMobs = new ArrayList<>(Arrays.asList(
                    "Minos Inquisitor",
                    "Lord Jawbus",
                    "Plhlegblast",
                    "Ragnarok",
                    "Thunder",
                    "Titanoboa",
                    "Wiki Tiki",
                    "King Minos",
                    "Sphinx",
                    "Manticore"
            ));

            // Starts empty. validate replaces a null list with a new empty ArrayList, as it does
            // for trackedMobs.
            public List<String> trackedMobsCustom = new ArrayList<>();
        }

    }

    // ==================== CHAT ====================
    @Category(name = "Chat", description = "Chat related features", searchTags = {"chat", "message", "notification", "discord"})
    public class Chat {
        // Also read through getPetNotification on the outer class.
        @ConfigOption(
                name = "Pet Notification",
                description = "Alerts when a pet reaches max level",
                searchTags = {"pet", "notification", "alert", "level"}
        )
        @Switch
        public boolean petNotification = true;

        @ConfigOption(
                name = "Lowercase Commands",
                description = "Lowercases a chat command's first letter (/Warp -> /warp)",
                searchTags = {"command", "lowercase", "case", "chat", "slash", "fabric"}
        )
        @Switch
        public boolean lowercaseCommands = true;

    }

    // ==================== STORAGE ====================
    @Category(name = "Storage", description = "Custom storage overlay with page preview and search", searchTags = {"storage", "overlay", "ender chest", "backpack"})
    public class Storage {
        @ConfigOption(
                name = "Enabled",
                description = "Custom storage overlay with quick navigation, search and page preview",
                searchTags = {"storage", "overlay", "enable"}
        )
        @Switch
        public boolean enabled = false;

        @ConfigOption(
                name = "Tooltip Style",
                description = "Tooltip renderer style",
                searchTags = {"tooltip", "custom", "styled", "vanilla"}
        )
        @Dropdown
        public TooltipStyle tooltipStyle = TooltipStyle.CUSTOM;

        // Only FANCY makes isFancy return true. SIMPLE is the default, so isFancy is false until
        // FANCY is chosen.
        @ConfigOption(
                name = "Display Mode",
                description = "Fancy: full grid of all pages, Simple: compact page selector",
                searchTags = {"fancy", "simple", "grid", "thumbnail", "compact", "mode"}
        )
        @Dropdown
        public DisplayMode displayMode = DisplayMode.SIMPLE;

        @ConfigOption(
                name = "Search Mode",
                description = "Container: highlights matches in current page, Global: searches all storage",
                searchTags = {"search", "mode", "container", "global"}
        )
        @Dropdown
        public SearchMode searchMode = SearchMode.CONTAINER;

        @ConfigOption(
                name = "Open Last Storage Unit",
                description = "/st and /storage reopen the last used storage page",
                searchTags = {"storage", "last", "unit", "command", "st", "reopen"}
        )
        @Switch
        public boolean openLastUnit = false;

        public enum SearchMode {
            CONTAINER,
            GLOBAL
        }


        public enum TooltipStyle {
            VANILLA,
            CUSTOM
        }

        public enum DisplayMode {
            FANCY,
            SIMPLE
        }

        // Compares with ==, so a null displayMode from a loaded file yields false instead of
        // throwing.
        public boolean isFancy() {
            return displayMode == DisplayMode.FANCY;
        }
    }

    // ==================== MISC ====================
    @Category(name = "Misc", description = "Miscellaneous features", searchTags = {"misc", "equipment", "night", "reminder", "hud", "hide"})
    public class Misc {

        @Group(name = "Hoppity Egg Finder", description = "Draws tracers to Hoppity event egg armor stands and tracks respawn timers", searchTags = {"hoppity", "egg", "finder", "easter", "chocolate", "tracer", "respawn"})
        public class HoppityEggs {
            // Transient and false by default. Both options below name this field by string in
            // @VisibleIf, so a rename must update those strings too.
            public transient boolean unlockedFeatures = false;

            @ConfigOption(name = "Enabled", description = "Draws tracers and highlights to unclaimed Hoppity egg armor stands", searchTags = {"hoppity", "egg", "finder", "easter", "enable"})
            @Switch
            @VisibleIf(field = "unlockedFeatures")
            public boolean enabled = false;

            @ConfigOption(name = "Alert When All Ready", description = "Sends a notification when all 6 eggs are claimable", searchTags = {"hoppity", "egg", "alert", "notification", "ready", "all"})
            @Switch
            @VisibleIf(field = "unlockedFeatures")
            public boolean alertWhenAllReady = false;
        }

        public HoppityEggs hoppityEggs = new HoppityEggs();

        @ConfigOption(
                name = "Night Reminder",
                description = "Alerts 1h before day/night transitions",
                searchTags = {"time", "day", "night", "reminder", "alert"}
        )
        @Switch
        public boolean nightReminder = false;

        @ConfigOption(
                name = "Auction House Enter",
                description = "Enter key confirms sign inputs and listing/confirm screen in the auction house",
                searchTags = {"auction", "house", "enter", "confirm", "sign", "price", "duration", "bin"}
        )
        @Switch
        public boolean auctionHouseEnter = true;

        @ConfigOption(
                name = "Always Show Item Name",
                description = "Always shows the held item name, never fades out",
                searchTags = {"item", "name", "hotbar", "tooltip", "selected", "fade"}
        )
        @Switch
        public boolean alwaysShowItemName = false;

        @ConfigOption(
                name = "Tooltip Rescaling",
                description = "Scales down tooltips that don't fit on screen",
                searchTags = {"tooltip", "scale", "rescale", "resize", "overflow", "fit"}
        )
        @Switch
        public boolean tooltipRescaling = true;

        @ConfigOption(
                name = "No Cursor Reset",
                description = "Keeps the cursor in place instead of snapping to the center when a screen opens",
                searchTags = {"cursor", "mouse", "reset", "center", "centre", "position", "screen", "no"}
        )
        @Switch
        public boolean noCursorReset = true;

        @Group(name = "Ghost Players", description = "Makes real players semi-transparent", searchTags = {"ghost", "transparent", "player", "invisible", "see through"})
        public class GhostPlayers {
            @ConfigOption(name = "Enabled", description = "Makes real players semi-transparent", searchTags = {"ghost", "transparent", "player", "invisible", "see through", "enable"})
            @Switch
            public boolean enabled = false;

            // The slider moves in steps of 5 between 0 and 100. validate clamps the stored value
            // to the same range but does not snap it to the step: 130 loads as 100, -5 as 0, and
            // 42 stays 42.
            @ConfigOption(name = "Opacity", description = "How visible ghost players are (0 = invisible, 100 = fully visible)", searchTags = {"ghost", "transparency", "opacity", "alpha"})
            @Slider(min = 0, max = 100, step = 5)
            public int opacity = 40;
        }

        public GhostPlayers ghostPlayers = new GhostPlayers();

        // Unlike the groups around it, this class has no @Group or option annotations. validate
        // bounds its scales and array lengths on every load, and 100 is the neutral value.
        public class SmallPeople {
            // Whether the whole feature is active.
            public boolean enabled = false;

            // When true, only your own player is scaled.
            public boolean selfOnly = false;

            // Global X / Y / Z scales in percent (100 = vanilla size).
            public int scaleX = 100;
            public int scaleY = 100;
            public int scaleZ = 100;
            // Whether the global axes are edited together.
            public boolean globalAxisLinked = true;

            public boolean masterLinked = true;

            // Per-part scales in percent: 6 parts × X / Y / Z.
            public int[] partScale = defaultPartScale();

            // Per-part axis link flags.
            public boolean[] partAxisLinked = new boolean[] {
                    true, true, true, true, true, true
            };

            // 18 entries, all starting at 100.
            private static int[] defaultPartScale() {
                // Builds a new array on each call, so every SmallPeople instance owns its own.
                // validate builds the same all-100 array when a loaded one is null or not 18 long.
                int[] a = new int[18];
                Arrays.fill(a, 100);
                return a;
            }
        }

        public SmallPeople smallPeople = new SmallPeople();

        // ProportionsScreen takes no argument, so unlike the HUD editors it gets no reference to
        // the screen open at click time.
        @ConfigOption(
                name = "Modify Player Proportions",
                description = "Opens the proportions editor to resize the body or stretch individual parts",
                searchTags = {"small", "people", "player", "scale", "size", "resize", "proportions", "body", "stretch", "tall", "wide", "head"}
        )
        @Button
        public transient Runnable modifyProportions = () -> McClient.showScreen(
                new ProportionsScreen());

        @Group(name = "Hide HUD Elements", description = "Hides individual vanilla HUD elements", searchTags = {"hud", "hide", "armor", "hearts", "hunger", "air", "boss", "exp", "experience"})
        public class HideHudElements {
            @ConfigOption(name = "Hide Armor", description = "Hides the armor bar", searchTags = {"armor", "hide"})
            @Switch
            public boolean hideArmor = false;

            @ConfigOption(name = "Hide Hearts", description = "Hides the health/hearts bar", searchTags = {"hearts", "health", "hide"})
            @Switch
            public boolean hideHearts = false;

            @ConfigOption(name = "Hide Hunger", description = "Hides the hunger/food bar", searchTags = {"hunger", "food", "hide"})
            @Switch
            public boolean hideHunger = false;

            @ConfigOption(name = "Hide Air Bubbles", description = "Hides the air bubble bar", searchTags = {"air", "bubbles", "breath", "hide"})
            @Switch
            public boolean hideAirBubbles = false;

            @ConfigOption(name = "Hide Boss Bar", description = "Hides boss health bars", searchTags = {"boss", "bar", "hide"})
            @Switch
            public boolean hideBossBar = false;

            @ConfigOption(name = "Hide XP Bar", description = "Hides the experience bar", searchTags = {"exp", "experience", "xp", "bar", "hide"})
            @Switch
            public boolean hideXpBar = false;
        }

        public HideHudElements hideHudElements = new HideHudElements();

        @Group(name = "Hide Action Bar Elements", description = "Hides individual elements from the action bar overlay", searchTags = {"action", "bar", "hide", "health", "mana", "defense", "overlay"})
        public class HideActionBarElements {
            @ConfigOption(name = "Hide Health", description = "Hides health from the action bar", searchTags = {"health", "hearts", "action", "bar", "hide"})
            @Switch
            public boolean hideHealth = false;

            @ConfigOption(name = "Hide Mana", description = "Hides mana from the action bar", searchTags = {"mana", "intelligence", "action", "bar", "hide"})
            @Switch
            public boolean hideMana = false;

            @ConfigOption(name = "Hide Defense", description = "Hides defense from the action bar", searchTags = {"defense", "action", "bar", "hide"})
            @Switch
            public boolean hideDefense = false;

            @ConfigOption(name = "Hide True Defense", description = "Hides true defense from the action bar", searchTags = {"true", "defense", "action", "bar", "hide"})
            @Switch
            public boolean hideTrueDefense = false;
        }

        public HideActionBarElements hideActionBarElements = new HideActionBarElements();

        @Group(name = "Equipment Display", description = "Shows equipped SkyBlock equipment on HUD", searchTags = {"equipment", "hud", "necklace", "cloak", "belt", "gloves", "armor"})
        public class EquipmentDisplay {
            @ConfigOption(name = "Enabled", description = "Shows equipped SkyBlock equipment on HUD", searchTags = {"equipment", "enable"})
            @Switch
            public boolean enabled = false;

            @ConfigOption(name = "Vertical", description = "Stack equipment vertically instead of horizontally", searchTags = {"vertical", "horizontal", "layout"})
            @Switch
            public boolean vertical = true;

            @ConfigOption(name = "Rounded Corners", description = "Rounded background corners and cut-corner slot style", searchTags = {"rounded", "corners", "style"})
            @Switch
            public boolean roundedCorners = false;

            // Uses this group's own seven-constant ColorPreset, a different enum from
            // StatusBars.ColorPreset even though both share the simple name, so code must refer to
            // the right nested type.
            @ConfigOption(name = "Color Preset", description = "Applies preset colors when changed", searchTags = {"preset", "theme", "catppuccin", "dracula", "gruvbox"})
            @Dropdown
            public ColorPreset colorPreset = ColorPreset.DEFAULT;

            // Has the same default as colorPreset and no option annotation. StatusBars keeps a
            // matching pair of fields with its own enum.
            public ColorPreset lastAppliedPreset = ColorPreset.DEFAULT;

            public enum ColorPreset {
                DEFAULT,
                DARK_MODE,
                CLASSIC,
                CATPPUCCIN,
                GRUVBOX,
                MONOKAI,
                DRACULA
            }

            // This group's three colors allow alpha, and validate leaves their alpha alone.
            // 0x80000000 is black at alpha 0x80, which is 128 of 255.
            @ConfigOption(name = "Background Color", description = "HUD background color and opacity", searchTags = {"background", "color", "opacity"})
            @ColorPicker(allowAlpha = true)
            public int backgroundColor = 0x80000000;

            @ConfigOption(name = "Border Color", description = "HUD border color and opacity", searchTags = {"border", "outline", "color"})
            @ColorPicker(allowAlpha = true)
            public int borderColor = 0x00000000;

            @ConfigOption(name = "Slot Color", description = "Equipment slot background color and opacity", searchTags = {"slot", "color", "opacity"})
            @ColorPicker(allowAlpha = true)
            public int slotColor = 0x20FFFFFF;
        }

        public EquipmentDisplay equipmentDisplay = new EquipmentDisplay();
    }

    /**
     * Reads the live field on each call, so a change made in the settings UI shows on the next
     * call.
     */
    public boolean getPetNotification() {
        return chat.petNotification;
    }

    // ==================== STATUS BARS ====================
    @Category(name = "Status Bars", description = "SkyBlock health, mana, and experience bars", searchTags = {"status", "bar", "health", "mana", "exp", "experience", "skyblock", "hud"})
    public class StatusBars {
        public enum ColorPreset {
            CATPPUCCIN,
            DARK_MODE,
            GRUVBOX,
            MONOKAI,
            DRACULA
        }

        @ConfigOption(name = "Color Preset", description = "Applies preset background and border colors", searchTags = {"preset", "theme", "catppuccin", "dracula", "gruvbox", "monokai"})
        @Dropdown
        public ColorPreset colorPreset = ColorPreset.CATPPUCCIN;

        // The preset whose colors were last applied
        public ColorPreset lastAppliedPreset = ColorPreset.CATPPUCCIN;

        // Shared by all three bars. Alpha is allowed, and validate forces neither this color nor
        // the border color to be opaque.
        @ConfigOption(name = "Background Color", description = "Shared background color for all status bars", searchTags = {"background", "color", "opacity"})
        @ColorPicker(allowAlpha = true)
        public int backgroundColor = 0xF21E1E2E;

        @ConfigOption(name = "Border Color", description = "Shared border color for all status bars", searchTags = {"border", "outline", "color"})
        @ColorPicker(allowAlpha = true)
        public int borderColor = 0xFF89B4FA;

        @ConfigOption(name = "Rounded Corners", description = "Cut 1px from each corner of all bars", searchTags = {"rounded", "corners", "style"})
        @Switch
        public boolean roundedCorners = true;

        @ConfigOption(name = "Show Max Value", description = "Show current/max (e.g. 523/1,000) instead of just current value", searchTags = {"max", "total", "value", "text", "number"})
        @Switch
        public boolean showMaxValue = true;

        @ConfigOption(name = "Numbers Only", description = "Shows only the value text without bars, background or border", searchTags = {"numbers", "only", "text", "minimal", "clean"})
        @Switch
        public boolean numbersOnly = false;

        @Group(name = "Health Bar", description = "Health bar settings", searchTags = {"health", "bar", "hearts"})
        public class HealthBar {
            @ConfigOption(name = "Enabled", description = "Shows health bar on HUD (hides vanilla hearts)", searchTags = {"health", "enable"})
            @Switch
            public boolean enabled = false;

            // The slider range is 50 to 300. validate clamps the stored widths of all three bars
            // to the same range, so 400 loads as 300 and 20 as 50.
            @ConfigOption(name = "Width", description = "Bar width in pixels", searchTags = {"width", "size", "length"})
            @Slider(min = 50, max = 300, step = 1)
            public int width = 182;

            // validate forces alpha to 0xFF on this bar's fill, text and overflow colors on every
            // load.
            @ConfigOption(name = "Fill Color", description = "Health bar fill color", searchTags = {"fill", "color", "health"})
            @ColorPicker(allowAlpha = false)
            public int fillColor = 0xFFFF4E4E;

            @ConfigOption(name = "Text Color", description = "Health bar text color", searchTags = {"text", "color"})
            @ColorPicker(allowAlpha = false)
            public int textColor = 0xFFFFFFFF;

            @ConfigOption(name = "Overflow Color", description = "Fill color when health exceeds max (absorption)", searchTags = {"overflow", "absorption", "color", "gold"})
            @ColorPicker(allowAlpha = false)
            public int overflowColor = 0xFFFFAA00;
        }

        @Group(name = "Mana Bar", description = "Mana bar settings", searchTags = {"mana", "bar", "intelligence"})
        public class ManaBar {
            @ConfigOption(name = "Enabled", description = "Shows mana bar on HUD (strips mana from action bar)", searchTags = {"mana", "enable"})
            @Switch
            public boolean enabled = false;

            @ConfigOption(name = "Width", description = "Bar width in pixels", searchTags = {"width", "size", "length"})
            @Slider(min = 50, max = 300, step = 1)
            public int width = 182;

            @ConfigOption(name = "Fill Color", description = "Mana bar fill color", searchTags = {"fill", "color", "mana"})
            @ColorPicker(allowAlpha = false)
            public int fillColor = 0xFF55FFFF;

            @ConfigOption(name = "Text Color", description = "Mana bar text color", searchTags = {"text", "color"})
            @ColorPicker(allowAlpha = false)
            public int textColor = 0xFFFFFFFF;
        }

        @Group(name = "Experience Bar", description = "Experience bar settings", searchTags = {"exp", "experience", "bar", "level", "xp"})
        public class ExpBar {
            @ConfigOption(name = "Enabled", description = "Shows experience bar on HUD (hides vanilla XP bar)", searchTags = {"exp", "enable"})
            @Switch
            public boolean enabled = false;

            @ConfigOption(name = "Width", description = "Bar width in pixels", searchTags = {"width", "size", "length"})
            @Slider(min = 50, max = 300, step = 1)
            public int width = 182;

            @ConfigOption(name = "Fill Color", description = "Experience bar fill color", searchTags = {"fill", "color", "exp"})
            @ColorPicker(allowAlpha = false)
            public int fillColor = 0xFF55FF55;

            @ConfigOption(name = "Text Color", description = "Experience bar text color", searchTags = {"text", "color"})
            @ColorPicker(allowAlpha = false)
            public int textColor = 0xFFFFFFFF;
        }

        // If a loaded file leaves any of these null, initNullNestedObjects rebuilds it with
        // statusBars.new, after first rebuilding statusBars itself if needed.
        public HealthBar healthBar = new HealthBar();
        public ManaBar manaBar = new ManaBar();
        public ExpBar expBar = new ExpBar();
    }

    /**
     * Returns combat.mobHealthDisplay.enabled, read live on each call.
     */
    public boolean getElusiveHealthBar() {
        return combat.mobHealthDisplay.enabled;
    }

    /**
     * Returns the field itself, not a copy, so edits made through the result change the stored
     * setting. Right after loadConfig it is not null, because validate replaces a null list.
     */
    public List<String> getHealthBarTrackedMobs() {
        return combat.mobHealthDisplay.trackedMobs;
    }

    public enum HorizontalAnchor {
        LEFT,
        RIGHT
    }

    public enum VerticalAnchor {
        TOP,
        BOTTOM
    }

    /**
     * Defaults to LEFT and TOP. createDefaultHudState overrides one or both of these for some ids.
     */
    public static class Anchor {
        public HorizontalAnchor horizontal = HorizontalAnchor.LEFT;
        public VerticalAnchor vertical = VerticalAnchor.TOP;
    }

    /**
     * Defaults to 10,10 at scale 1.0. migrateLegacyPosition treats exactly 10,10 as an untouched
     * legacy position.
     */
    public static class Position {
        public int x = 10;
        public int y = 10;
        /**
         * For entries in hudStates, validate clamps this to 0.5 to 3.0 on load.
         */
        public float scale = 1.0f;
    }

    public static class HudState {
        public Position position = new Position();
        public Anchor anchor = new Anchor();
    }

    /**
     * Zero on both axes by default. VanillaHudLayout keeps one of these per vanilla element.
     */
    public static class VanillaOffset {
        public int x = 0;
        public int y = 0;
    }

    public VanillaHudLayout vanillaHudLayout = new VanillaHudLayout();

    /**
     * initNullNestedObjects calls repair on every load, after making sure the layout itself is not
     * null.
     */
    public static class VanillaHudLayout {
        public VanillaOffset hotbar = new VanillaOffset();
        public VanillaOffset health = new VanillaOffset();
        public VanillaOffset xpBar = new VanillaOffset();
        public VanillaOffset itemName = new VanillaOffset();
        public VanillaOffset actionBar = new VanillaOffset();
        public VanillaOffset bossBar = new VanillaOffset();

        // Replaces any offsets left null after loading a config that lacks them.
        void repair() {
            if (hotbar == null) hotbar = new VanillaOffset();
            if (health == null) health = new VanillaOffset();
            if (xpBar == null) xpBar = new VanillaOffset();
            if (itemName == null) itemName = new VanillaOffset();
            if (actionBar == null) actionBar = new VanillaOffset();
            if (bossBar == null) bossBar = new VanillaOffset();
        }
    }

    /**
     * Keyed by HUD element id. getHudState and legacy migration add entries lazily, and validate
     * clamps each entry's scale.
     */
    public Map<String, HudState> hudStates = new HashMap<>();

    /**
     * computeIfAbsent stores the new default in the map before returning it, so later calls with
     * the same id get the same object and edits to it stay in the map. An id with no case gets a
     * plain HudState at 10,10, scale 1.0, LEFT and TOP.
     */
    public HudState getHudState(String id) {
        return hudStates.computeIfAbsent(id, this::createDefaultHudState);
    }

    /**
     * Starts from the HudState defaults and overrides only what each case sets. For example,
     * "status_mana" ends at x 10, y 50 with RIGHT and BOTTOM, while "status_health" keeps LEFT and
     * only switches vertical to BOTTOM. A null id makes the String switch throw
     * NullPointerException.
     */
    private HudState createDefaultHudState(String id) {
        HudState state = new HudState();

        switch (id) {
            // The first five ids start 5 pixels in, closer than the 10,10 Position default.
            // Anchors stay LEFT and TOP unless a case changes them.
            case "elusive_health_bar":
                state.position.x = 5;
                state.position.y = 5;
                break;

            case "commission_display":
                state.position.x = 5;
                state.position.y = 5;
                state.anchor.horizontal = HorizontalAnchor.RIGHT;
                break;

            case "equipment_display":
                state.position.x = 5;
                state.position.y = 5;
                state.anchor.vertical = VerticalAnchor.BOTTOM;
                break;

            case "location_display":
                state.position.x = 5;
                state.position.y = 5;
                state.anchor.horizontal = HorizontalAnchor.RIGHT;
                state.anchor.vertical = VerticalAnchor.BOTTOM;
                break;

            // The only case with a y far from the edge: 80, with a RIGHT horizontal anchor and the
            // default TOP vertical anchor.
            case "performance_overlay":
                state.position.x = 5;
                state.position.y = 80;
                state.anchor.horizontal = HorizontalAnchor.RIGHT;
                break;

            case "status_health":
                state.position.x = 10;
                state.position.y = 50;
                state.anchor.vertical = VerticalAnchor.BOTTOM;
                break;

            case "status_mana":
                state.position.x = 10;
                state.position.y = 50;
                state.anchor.horizontal = HorizontalAnchor.RIGHT;
                state.anchor.vertical = VerticalAnchor.BOTTOM;
                break;

            case "status_exp":
                state.position.x = 10;
                state.position.y = 40;
                state.anchor.vertical = VerticalAnchor.BOTTOM;
                break;
        }

        return state;
    }


    // Legacy positions
    @Deprecated
    public Anchor healthBarAnchor = new Anchor();
    /**
     * In this class only migration reads these fields, and they seed the "elusive_health_bar"
     * entry once.
     */
    @Deprecated
    public Position healthBarPosition = new Position();
    /**
     * A separate legacy holder with x, y and string anchors. It is not the same object as
     * statusBars.healthBar.
     */
    @Deprecated
    public HealthBarSettings healthBar = new HealthBarSettings();

    /**
     * Anchors are kept as strings and parsed with valueOf during migration, so they must match the
     * enum constant names exactly, including case.
     */
    @Deprecated
    public static class HealthBarSettings {
        /**
         * 10,10 counts as unmoved. Any other pair makes migration use this object instead of
         * healthBarPosition.
         */
        public int x = 10;
        public int y = 10;
        public String horizontalAnchor = "LEFT";
        public String verticalAnchor = "TOP";
    }

    /**
     * The order matters. load fills fields from storage. initNullNestedObjects must run before
     * validate, because validate dereferences statusBars.healthBar and other nested objects.
     * Migration runs last, so it writes into a non-null hudStates. A scale copied from a legacy
     * position is therefore clamped only by validate on a later load. Returns this for chaining.
     */
    public BaxConfig loadConfig() {
        load();
        initNullNestedObjects();
        validate();
        migrateLegacyPositions();
        return this;
    }

    /**
     * Each group is rebuilt with outer.new Inner() because the group classes are inner classes.
     * statusBars is rebuilt before its three bars because those lines read statusBars.
     */
    private void initNullNestedObjects() {
        if (hudStates == null) {
            hudStates = new HashMap<>();
        }
        // Older config files may not have these nested objects
        if (misc.hideHudElements == null) misc.hideHudElements = misc.new HideHudElements();
        if (misc.ghostPlayers == null) misc.ghostPlayers = misc.new GhostPlayers();
        if (misc.smallPeople == null) misc.smallPeople = misc.new SmallPeople();
        if (misc.hideActionBarElements == null) misc.hideActionBarElements = misc.new HideActionBarElements();
        if (mining.corpseHighlight == null) mining.corpseHighlight = mining.new CorpseHighlight();
        if (vanillaHudLayout == null) vanillaHudLayout = new VanillaHudLayout();
        // Runs even when the layout was just created, and fills any single offset the file left
        // null.
        vanillaHudLayout.repair();
        if (statusBars == null) statusBars = new StatusBars();
        if (statusBars.healthBar == null) statusBars.healthBar = statusBars.new HealthBar();
        if (statusBars.manaBar == null) statusBars.manaBar = statusBars.new ManaBar();
        if (statusBars.expBar == null) statusBars.expBar = statusBars.new ExpBar();
    }

    /**
     * Normalizes loaded values in place and reports nothing. Out-of-range numbers are clamped, not
     * rejected, so a file with bad values still loads.
     */
    private void validate() {
        // Ghost player opacity
        misc.ghostPlayers.opacity = Math.max(0, Math.min(100, misc.ghostPlayers.opacity));

        // Small People — zero scales fall back to 100.
        // Global axes bounded [0.10×, 1.50×]; per-part bounded [0.10×, 2.00×].
        if (misc.smallPeople.scaleX == 0) misc.smallPeople.scaleX = 100;
        if (misc.smallPeople.scaleY == 0) misc.smallPeople.scaleY = 100;
        if (misc.smallPeople.scaleZ == 0) misc.smallPeople.scaleZ = 100;
        // The zero check comes before the clamp, so 0 becomes 100 instead of 10. Other values are
        // bounded: 5 becomes 10 and 200 becomes 150.
        final int minScale = 10;
        final int maxGlobal = 150;
        final int maxPart   = 200;
        misc.smallPeople.scaleX = Math.max(minScale, Math.min(maxGlobal, misc.smallPeople.scaleX));
        misc.smallPeople.scaleY = Math.max(minScale, Math.min(maxGlobal, misc.smallPeople.scaleY));
        misc.smallPeople.scaleZ = Math.max(minScale, Math.min(maxGlobal, misc.smallPeople.scaleZ));
        // A missing array, or one of any other length, is replaced whole and all per-part values
        // are lost, so the loop below can index 0 through 17.
        if (misc.smallPeople.partScale == null || misc.smallPeople.partScale.length != 18) {
            misc.smallPeople.partScale = new int[18];
            Arrays.fill(misc.smallPeople.partScale, 100);
        }
        // Same zero-then-clamp order with the higher 200 cap: 0 becomes 100, 250 becomes 200 and 7
        // becomes 10.
        for (int i = 0; i < 18; i++) {
            if (misc.smallPeople.partScale[i] == 0) misc.smallPeople.partScale[i] = 100;
            misc.smallPeople.partScale[i] = Math.max(minScale, Math.min(maxPart, misc.smallPeople.partScale[i]));
        }
        // Any length other than 6 resets every link flag to true.
        if (misc.smallPeople.partAxisLinked == null || misc.smallPeople.partAxisLinked.length != 6)
            misc.smallPeople.partAxisLinked = new boolean[] { true, true, true, true, true, true };

        // Tracked mobs
        if (combat.mobHealthDisplay.trackedMobs == null) {
            // Also covers a file that stores null for the list, so callers of
            // getHealthBarTrackedMobs get a list right after loading.
            combat.mobHealthDisplay.trackedMobs = new ArrayList<>();
        }
        if (combat.mobHealthDisplay.trackedMobsCustom == null) {
            combat.mobHealthDisplay.trackedMobsCustom = new ArrayList<>();
        }

        // Colors (ensure alpha)
        general.accentColor = general.accentColor | 0xFF000000;
        // ORing with 0xFF000000 sets the alpha byte to 0xFF and keeps RGB, so 0x003F76E4 becomes
        // 0xFF3F76E4. These pickers disallow alpha.
        fishing.translucentLava.tintColor = fishing.translucentLava.tintColor | 0xFF000000;
        // Recreated here, before the next line dereferences it.
        if (fishing.translucentWater == null) fishing.translucentWater = fishing.new TranslucentWater();
        fishing.translucentWater.tintColor = fishing.translucentWater.tintColor | 0xFF000000;

        // Status bar colors
        statusBars.healthBar.fillColor = statusBars.healthBar.fillColor | 0xFF000000;
        // Only fill, text and overflow colors are forced opaque. The shared background and border
        // colors keep their alpha.
        statusBars.healthBar.textColor = statusBars.healthBar.textColor | 0xFF000000;
        statusBars.healthBar.overflowColor = statusBars.healthBar.overflowColor | 0xFF000000;
        statusBars.manaBar.fillColor = statusBars.manaBar.fillColor | 0xFF000000;
        statusBars.manaBar.textColor = statusBars.manaBar.textColor | 0xFF000000;
        statusBars.expBar.fillColor = statusBars.expBar.fillColor | 0xFF000000;
        statusBars.expBar.textColor = statusBars.expBar.textColor | 0xFF000000;

        // Status bar widths
        statusBars.healthBar.width = Math.max(50, Math.min(300, statusBars.healthBar.width));
        // Same bounds as the width sliders: 50 to 300.
        statusBars.manaBar.width = Math.max(50, Math.min(300, statusBars.manaBar.width));
        statusBars.expBar.width = Math.max(50, Math.min(300, statusBars.expBar.width));

        // HUD scale
        for (HudState state : hudStates.values()) {
            // Entries with a null position are skipped. Scale is limited to 0.5 to 3.0, so 4.0
            // loads as 3.0 and 0.2 as 0.5.
            if (state.position != null) {
                state.position.scale = Math.max(0.5f, Math.min(3.0f, state.position.scale));
            }
        }
    }

    /**
     * The health bar call passes both legacy sources. The commission call passes no
     * HealthBarSettings.
     */
    private void migrateLegacyPositions() {
        migrateLegacyPosition("elusive_health_bar", healthBarPosition, healthBarAnchor, healthBar);
        // Skipped when the commission position is null, so no migration happens for that id on
        // this load.
        if (mining.commissions.commissionDisplayPosition != null) {
            migrateLegacyPosition("commission_display", mining.commissions.commissionDisplayPosition,
                    mining.commissions.commissionDisplayAnchor, null);
        }
    }

    /**
     * Runs once per id: if hudStates already has the key, the legacy fields are ignored. Otherwise
     * it copies only when some legacy x or y differs from 10. getHudState first stores the per-id
     * default, then the legacy values overwrite parts of it.
     */
    private void migrateLegacyPosition(String id, Position pos, Anchor anchor, HealthBarSettings hbs) {
        if (hudStates.containsKey(id))
            return;
        // Example: hbs at (10,30) makes hbsMoved true. The state gets x 10, y 30 and anchors
        // parsed from its strings, while scale stays at the default 1.0 because HealthBarSettings
        // has no scale.
        boolean hbsMoved = hbs != null && (hbs.x != 10 || hbs.y != 10);
        boolean hasLegacy = (pos != null && (pos.x != 10 || pos.y != 10)) || hbsMoved;
        if (!hasLegacy)
            return;
        HudState state = getHudState(id);
        // The HealthBarSettings source takes priority over pos and anchor; the elusive health bar
        // call passes both, and the settings branch runs only when hbs was moved from 10,10.
        if (hbsMoved) {
            state.position.x = hbs.x;
            state.position.y = hbs.y;
            // valueOf is case-sensitive, so "left" or a null string is caught and ignored. If
            // horizontal parses and vertical fails, the horizontal value is already assigned and
            // stays.
            try {
                state.anchor.horizontal = HorizontalAnchor.valueOf(hbs.horizontalAnchor);
                state.anchor.vertical = VerticalAnchor.valueOf(hbs.verticalAnchor);
            } catch (IllegalArgumentException | NullPointerException ignored) {
            }
        } else if (pos != null) {
            // Scale is copied here too. If anchor is null the per-id default stays, for example
            // RIGHT and TOP for "commission_display".
            state.position.x = pos.x;
            state.position.y = pos.y;
            state.position.scale = pos.scale;
            if (anchor != null) {
                state.anchor.horizontal = anchor.horizontal;
                state.anchor.vertical = anchor.vertical;
            }
        }
    }

    /**
     * The float-to-int cast truncates: opacity 0.5 gives 127 (0x7F), so color 0xFF5B8DEF becomes
     * 0x7F5B8DEF. The input color's own alpha byte is discarded. Opacity is not clamped: 1.2 gives
     * 306, and the shift keeps only its low 8 bits, 0x32.
     */
    public int colorWithAlpha(int color, float opacity) {
        int alpha = (int) (opacity * 255);
        return (alpha << 24) | (color & 0xFFFFFF);
    }

}
