package brinerix.schimgui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;

import brinerix.bax.BaxClient;
import brinerix.bax.TestHost;
import brinerix.bax.config.BaxConfig;
import brinerix.schimgui.annotations.ConfigOption;

class ImGuiConfigProcessorTest {

    private static Object read(Object target, Class<?> type, String field) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * "Category/Option" for each option the processor shows for a query (lower case, as render
     * keeps it): its search and visibility logic, without ImGui.
     */
    private static List<String> shown(ImGuiConfigProcessor processor, String query) throws ReflectiveOperationException {
        Field q = ImGuiConfigProcessor.class.getDeclaredField("searchQuery");
        q.setAccessible(true);
        q.set(processor, query);
        Method matching = null;
        for (Method m : ImGuiConfigProcessor.class.getDeclaredMethods()) if (m.getName().equals("getMatchingWidgets")) matching = m;
        matching.setAccessible(true);
        List<String> shown = new ArrayList<>();
        for (Object category : (List<?>) read(processor, ImGuiConfigProcessor.class, "categories")) {
            for (Object widget : (List<?>) matching.invoke(processor, category)) {
                shown.add(read(category, category.getClass(), "name") + "/"
                        + ((ConfigOption) read(widget, widget.getClass(), "option")).name());
            }
        }
        return shown;
    }

    @Test
    void baxOpensTheConfigScreenWhoseOptionsComeFromTheAnnotationsAndFilter() throws ReflectiveOperationException {
        TestHost.boot();
        int mark = TestHost.mark();
        Main.input("/bax");
        TestHost.ticks(1);
        Screen screen = Minecraft.getInstance().screen;
        Minecraft.getInstance().setScreen(null);
        assertTrue(TestHost.since(mark).contains("[SCREEN] BaxConfigScreen"));
        ImGuiConfigProcessor processor = (ImGuiConfigProcessor) read(screen, screen.getClass(), "processor");

        BaxConfig.Misc.HoppityEggs eggs = BaxClient.config.misc.hoppityEggs;
        boolean unlocked = eggs.unlockedFeatures;
        try {
            eggs.unlockedFeatures = false;
            List<String> all = shown(processor, "");
            assertEquals(List.of("General", "Mining", "Fishing", "Combat", "Chat", "Storage", "Misc", "Status Bars"),
                    all.stream().map(s -> s.split("/")[0]).distinct().toList());
            assertTrue(all.containsAll(List.of("General/Edit HUD Layout", "Mining/Commission HUD", "Misc/Opacity",
                    "Misc/Night Reminder", "Status Bars/Width")), all::toString);
            // Hidden while the field it names is false.
            assertFalse(all.contains("Misc/Alert When All Ready"));

            // Search matches a name, or a search tag alone, and skips hidden options.
            assertEquals(List.of("Misc/Hide Armor"), shown(processor, "hide armor"));
            assertEquals(List.of("Mining/Commission HUD"), shown(processor, "commissionhud"));
            assertEquals(List.of(), shown(processor, "hoppity"));
            eggs.unlockedFeatures = true;
            assertEquals(List.of("Misc/Enabled", "Misc/Alert When All Ready"), shown(processor, "hoppity"));
        } finally {
            eggs.unlockedFeatures = unlocked;
        }
    }
}
