/*
 * Covers the storage feature on chest menus opened through Menus. It checks which screen each
 * storage title gets under the display settings, page switching with arrow keys, global search
 * over cached pages, saving the cache on close, backpack clicks in the Storage menu and its way
 * back to the vanilla screen, and /st opening the last unit. The helpers for page ids, splitting
 * by type and search matching are tested on their own. Each test's settings are copied when its
 * instance is built and restored after it, along with closing the screen and clearing the skip
 * flag.
 */
package brinerix.bax.features.screen.storage;

import static brinerix.bax.features.screen.Menus.field;
import static brinerix.bax.features.screen.Menus.fill;
import static brinerix.bax.features.screen.Menus.item;
import static brinerix.bax.features.screen.Menus.open;
import static brinerix.bax.features.screen.storage.StoragePageId.Type.BACKPACK;
import static brinerix.bax.features.screen.storage.StoragePageId.Type.ENDER_CHEST;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.main.Main;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import brinerix.bax.BaxClient;
import brinerix.bax.TestHost;
import brinerix.bax.config.BaxConfig;
import brinerix.bax.utils.DataPaths;

class StorageTest {

    static {
        // Boots before any instance exists, since the field initialisers below read
        // BaxClient.config.
        TestHost.boot();
    }

    /**
     * JUnit builds a new instance for each test, so these copies hold the settings as they were
     * before that test.
     */
    private final BaxConfig.Storage cfg = BaxClient.config.storage;
    private final boolean enabled = cfg.enabled, openLastUnit = cfg.openLastUnit;
    private final BaxConfig.Storage.DisplayMode displayMode = cfg.displayMode;
    private final BaxConfig.Storage.SearchMode searchMode = cfg.searchMode;

    @AfterEach
    void restore() {
        Minecraft.getInstance().setScreen(null);
        // Cleared so a skip left pending by one test doesn't make the next storage menu open as
        // vanilla.
        StorageOverlayScreen.skipNextOverlay = false;
        cfg.enabled = enabled;
        cfg.openLastUnit = openLastUnit;
        cfg.displayMode = displayMode;
        cfg.searchMode = searchMode;
    }

    @Test
    void storageMenusOpenTheOverlayOnlyWhenEnabled() throws Exception {
        // With storage off, the title is left to the vanilla container screen; once on, the §
        // colour code in the title doesn't stop page 2 being read.
        Screen screen = open("§5Ender Chest (2/9)");
        assertEquals("ContainerScreen", screen.getClass().getSimpleName());
        cfg.enabled = true;
        screen = open("§5Ender Chest (2/9)");
        assertInstanceOf(StorageOverlayScreen.class, screen);
        assertEquals(new StoragePageId(ENDER_CHEST, 2), field(screen, "currentPageId"));
        cfg.displayMode = BaxConfig.Storage.DisplayMode.FANCY;
        // The plain Storage menu gets the overlay in FANCY mode and its own menu screen in SIMPLE
        // mode.
        assertInstanceOf(StorageOverlayScreen.class, open("Storage"));
        cfg.displayMode = BaxConfig.Storage.DisplayMode.SIMPLE;
        assertInstanceOf(StorageMenuScreen.class, open("Storage"));
    }

    @Test
    void overlaySwitchesPagesSearchesCachedPagesAndSavesOnClose() throws Exception {
        cfg.enabled = true;
        cfg.searchMode = BaxConfig.Storage.SearchMode.GLOBAL;
        // Makes pages 1, 2 and 3 the known ender-chest pages.
        StoragePageCache.setEcPages(List.of(1, 2, 3));
        open("Ender Chest (3/9)");
        // The tick after filling lets the overlay store page 3, including its slot-9 item, before
        // page 2 opens.
        fill(9, item(Items.BARRIER, "§dAspect of the Void"));
        TestHost.ticks(1);
        Screen screen = open("§8Ender Chest (2/9)");
        fill(9, item(Items.BARRIER, "Hyperion"));
        TestHost.ticks(1);

        int mark = TestHost.mark();
        // The arrow asks the server for the next page rather than switching locally.
        Main.pressKey(GLFW.GLFW_KEY_RIGHT);
        assertEquals(List.of("[SERVER] /enderchest 3"), TestHost.since(mark));

        int x = field(screen, "activeSearchX"), y = field(screen, "searchBarY");
        // Clicking 2 pixels inside the search bar focuses it, so the typed characters go into the
        // query.
        Main.click(x + 2, y + 2, 0);
        "aspect".chars().forEach(c -> screen.charTyped(new CharacterEvent(c)));
        List<?> hits = field(screen, "searchResults");
        assertEquals(1, hits.size());
        // Page 3 isn't open any more, so the hit comes from the cache, which GLOBAL search mode
        // reaches.
        assertTrue(hits.get(0).toString().contains("sourcePageId=StoragePageId[type=ENDER_CHEST, index=3]"), hits::toString);
        // The query and its results go along to the next page.
        Main.pressKey(GLFW.GLFW_KEY_ENTER);
        Main.pressKey(GLFW.GLFW_KEY_LEFT);
        // Opening page 1, as the server would after LEFT, gives an overlay that starts with the
        // same single result.
        assertEquals(1, ((List<?>) field(open("Ender Chest (1/9)"), "searchResults")).size());

        // Deleting the file first shows that closing the screen writes it anew.
        Files.deleteIfExists(DataPaths.STORAGE);
        Minecraft.getInstance().setScreen(null);
        String saved = Files.readString(DataPaths.STORAGE);
        assertTrue(saved.contains("\"ENDER_CHEST:2\"") && saved.contains("Hyperion"), saved);
        StoragePageCache.clear();
        // Loading the written text back rebuilds the cache: slot 9 of page 2 is item 0 of the
        // cached page, and it is Hyperion again.
        Files.writeString(DataPaths.STORAGE, saved);
        StoragePageCache.loadIfNeeded();
        assertEquals("Hyperion", StoragePageCache.get(new StoragePageId(ENDER_CHEST, 2)).items()[0].getHoverName().getString());
    }

    @Test
    void storageMenuOpensBackpacksAndLetsEditThroughToVanilla() {
        cfg.enabled = true;
        Screen screen = open("Storage");
        // Slots 9 to 17 hold nine ender-chest heads, the first three unlocked; slots 27 to 44 hold
        // eighteen backpack heads, and only the first two aren't "Empty".
        for (int i = 0; i < 9; i++) fill(9 + i, item(Items.PLAYER_HEAD, i < 3 ? "Ender Chest Page " + (i + 1) : "Locked Page"));
        for (int i = 0; i < 18; i++) fill(27 + i, item(Items.PLAYER_HEAD, (i < 2 ? "" : "Empty ") + "Backpack Slot " + (i + 1)));
        TestHost.ticks(1);
        // The column is 170 wide and centred; its top is centred for an 84-high box but never
        // above y = 4.
        int colX = (screen.width - 170) / 2, top = Math.max(4, (screen.height - 84) / 2);

        int mark = TestHost.mark();
        // Worked: 4 + 5 in from the column's left and 22 + 4 + 18 + 5 down puts the click one
        // 18-pixel row below the first, which must hit Backpack Slot 1.
        Main.click(colX + 4 + 5, top + 22 + 4 + 18 + 5, 0);
        assertEquals(List.of("[SERVER] /backpack 1"), TestHost.since(mark));

        mark = TestHost.mark();
        // The top-right corner sends /storage and closes the screen, and the next Storage menu
        // then opens as the vanilla ContainerScreen.
        Main.click(colX + 170 - 2, top + 2, 0);
        assertEquals(List.of("[SERVER] /storage", "[SCREEN] none"), TestHost.since(mark));
        assertEquals("ContainerScreen", open("Storage").getClass().getSimpleName());
    }

    @Test
    void stRedirectsToTheLastStorageUnitOnSkyBlock() throws Exception {
        Field last = LastStorageUnit.class.getDeclaredField("lastUnit");
        last.setAccessible(true);
        // The remembered unit is static, so it is cleared first; with nothing remembered, /storage
        // goes to the server unchanged.
        last.set(null, null);
        cfg.openLastUnit = true;
        TestHost.skyblock("Hub", "Village");
        try {
            int mark = TestHost.mark();
            Main.input("/storage");
            assertEquals(List.of("[SERVER] /storage"), TestHost.since(mark));

            open("Ender Chest (4/9)");
            Minecraft.getInstance().setScreen(null);
            mark = TestHost.mark();
            // Opening Ender Chest page 4 recorded it, so /st becomes /enderchest 4.
            Main.input("/st");
            assertEquals(List.of("[SERVER] /enderchest 4"), TestHost.since(mark));
        } finally {
            TestHost.skyblock(null, null);
        }
    }

    @Test
    void pageIdsFromTitlesAndSplitByType() {
        StoragePageId ec3 = new StoragePageId(ENDER_CHEST, 3), bp5 = new StoragePageId(BACKPACK, 5);
        assertEquals(ec3, StoragePageId.fromTitle("Ender Chest (3/9)"));
        assertEquals(ec3, StoragePageId.fromTitle("Ender Chest ✦ (3/9)"));
        assertEquals(bp5, StoragePageId.fromTitle("Jumbo Backpack ✦ (Slot #5)"));
        // Each of these is rejected, including a bare Backpack title and one with text after the
        // page count.
        for (String bad : List.of("Storage", "Ender Chest", "Backpack (Slot #5)", "Ender Chest (3/9) Trade"))
            assertNull(StoragePageId.fromTitle(bad), bad);
        assertEquals(List.of("Ender Chest Page 3", "enderchest 3", "Backpack Slot 5", "backpack 5"),
                List.of(ec3.label(), ec3.command(), bp5.label(), bp5.command()));

        StoragePageId ec1 = new StoragePageId(ENDER_CHEST, 1), bp2 = new StoragePageId(BACKPACK, 2);
        // Pages are split by type in input order: ec3 stays ahead of ec1 and bp5 ahead of bp2.
        StorageRenderUtils.SplitPages split = StorageRenderUtils.splitByType(List.of(bp5, ec3, bp2, ec1));
        assertEquals(List.of(ec3, ec1), split.ec());
        assertEquals(List.of(bp5, bp2), split.bp());
    }

    @Test
    void searchMatchesColourlessNameOrEnchantmentWithLevel() {
        ItemStack hyperion = item(Items.BARRIER, "§6Hyperion");
        // Colour codes are stripped before matching, so "§6" matches nothing.
        assertTrue(StorageSearch.matches(hyperion, "hyper"));
        assertFalse(StorageSearch.matches(hyperion, "§6"));
        CompoundTag enchantments = new CompoundTag(), root = new CompoundTag();
        enchantments.putInt("ultimate_wise", 5);
        root.put("enchantments", enchantments);
        hyperion.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        ItemStack enchanted = hyperion.copy();
        // An enchantment id in custom data matches when written with spaces and its exact level;
        // level 4 and the raw underscore id don't match.
        assertTrue(StorageSearch.matches(enchanted, "ultimate wise 5"));
        assertFalse(StorageSearch.matches(enchanted, "ultimate wise 4"));
        assertFalse(StorageSearch.matches(enchanted, "ultimate_wise"));
    }
}
