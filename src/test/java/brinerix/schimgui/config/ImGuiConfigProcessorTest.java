/*
 * Checks how ImGuiConfigProcessor turns annotated config fields into categories of options. It
 * covers which options a search query and @VisibleIf leave shown, that a @VisibleIf field may sit
 * on the root config rather than on the category, and that three field types draw in a real ImGui
 * frame without throwing. The search checks drive the processor's private query field and matching
 * method by reflection, so they need no ImGui context. The drawing checks open a throwaway
 * ImGuiScreen for one tick and are skipped where the ImGui natives cannot load.
 */
package brinerix.schimgui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import imgui.ImGui;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

import brinerix.bax.BaxClient;
import brinerix.bax.TestHost;
import brinerix.bax.config.BaxConfig;
import brinerix.schimgui.ImGuiPointer;
import brinerix.schimgui.annotations.Category;
import brinerix.schimgui.annotations.ConfigOption;
import brinerix.schimgui.annotations.Slider;
import brinerix.schimgui.annotations.VisibleIf;
import brinerix.schimgui.screen.ImGuiScreen;

class ImGuiConfigProcessorTest {

    /**
     * Reads a field declared on exactly the given type, after making it accessible.
     */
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
        // Setting the private query directly takes the place of typing it into the search box.
        Field q = ImGuiConfigProcessor.class.getDeclaredField("searchQuery");
        q.setAccessible(true);
        q.set(processor, query);
        Method matching = null;
        // The method is picked by name only, so any parameter list matches; with overloads the
        // last one listed wins.
        for (Method m : ImGuiConfigProcessor.class.getDeclaredMethods()) if (m.getName().equals("getMatchingWidgets")) matching = m;
        matching.setAccessible(true);
        List<String> shown = new ArrayList<>();
        // Categories are walked in the processor's own order, so the result keeps category order
        // and then widget order, which the category-order assertion relies on.
        for (Object category : (List<?>) read(processor, ImGuiConfigProcessor.class, "categories")) {
            // getMatchingWidgets takes one category and returns the widgets it shows for the
            // current query; each widget's ConfigOption name completes the entry.
            for (Object widget : (List<?>) matching.invoke(processor, category)) {
                shown.add(read(category, category.getClass(), "name") + "/"
                        + ((ConfigOption) read(widget, widget.getClass(), "option")).name());
            }
        }
        return shown;
    }

    /**
     * Draws the config's first option with the processor's drawer for its type in one ImGui frame,
     * and rethrows what the drawer throws.
     */
    private static void draw(ImGuiConfig config, String drawer) throws Throwable {
        ImGuiPointer.assumeImGui();
        TestHost.boot();
        // A new processor is built for each call, so the drawn widget belongs to the given config
        // only.
        ImGuiConfigProcessor processor = new ImGuiConfigProcessor(config);
        // Each test config declares a single option, so the first category's first widget is that
        // option.
        Object category = ((List<?>) read(processor, ImGuiConfigProcessor.class, "categories")).getFirst();
        Object widget = ((List<?>) read(category, category.getClass(), "widgets")).getFirst();
        Method draw = null;
        for (Method m : ImGuiConfigProcessor.class.getDeclaredMethods()) if (m.getName().equals(drawer)) draw = m;
        draw.setAccessible(true);
        Method drawWidget = draw;
        // A one-slot array lets the anonymous screen pass a failure back out, since its method
        // cannot assign to a local variable.
        Throwable[] thrown = {null};
        Minecraft.getInstance().setScreen(new ImGuiScreen(Component.literal("Options")) {
            @Override
            protected void renderImGui() {
                ImGui.begin("Options");
                try {
                    // The drawer gets the widget, an empty string and "option", and runs between
                    // begin and end so that it draws into the "Options" window.
                    drawWidget.invoke(processor, widget, "", "option");
                } catch (ReflectiveOperationException e) {
                    // invoke wraps the drawer's own exception, so its cause is kept and the test
                    // sees the original failure.
                    thrown[0] = e.getCause();
                }
                ImGui.end();
            }
        });
        try {
            // One tick renders the screen, which runs renderImGui once.
            TestHost.ticks(1);
        } finally {
            // The screen is closed even when the tick throws, so later tests start with no screen
            // open.
            Minecraft.getInstance().setScreen(null);
        }
        // The failure is rethrown only after the screen is closed, so the test fails with the
        // drawer's exception.
        if (thrown[0] != null) throw thrown[0];
    }

    /**
     * Its option names "advanced", a field Extras does not have, so the visibility lookup has to
     * reach the root config.
     */
    @Category(name = "Extras")
    public static class Extras {
        @ConfigOption(name = "Extra")
        @VisibleIf(field = "advanced")
        public boolean extra;
    }

    /**
     * A root config that owns the switch and holds Extras as a category field.
     */
    static class RootSwitch extends ImGuiConfig {
        public boolean advanced;
        public Extras extras = new Extras();

        RootSwitch() {
            super("processor-test");
        }
    }

    @Test
    void baxOpensTheConfigScreenWhoseOptionsComeFromTheAnnotationsAndFilter() throws ReflectiveOperationException {
        // /bax opens the real config screen; its processor is read from the screen's private field
        // after the screen is closed, so the search checks run without drawing.
        TestHost.boot();
        int mark = TestHost.mark();
        Main.input("/bax");
        TestHost.ticks(1);
        Screen screen = Minecraft.getInstance().screen;
        Minecraft.getInstance().setScreen(null);
        assertTrue(TestHost.since(mark).contains("[SCREEN] BaxConfigScreen"));
        ImGuiConfigProcessor processor = (ImGuiConfigProcessor) read(screen, screen.getClass(), "processor");

        BaxConfig.Misc.HoppityEggs eggs = BaxClient.config.misc.hoppityEggs;
        // The hoppity switch is global config shared with other tests, so its value is saved here
        // and restored in finally.
        boolean unlocked = eggs.unlockedFeatures;
        try {
            eggs.unlockedFeatures = false;
            List<String> all = shown(processor, "");
            // The first segment of each entry, deduplicated in order, gives the categories in
            // their display order.
            assertEquals(List.of("General", "Mining", "Fishing", "Combat", "Chat", "Storage", "Misc", "Status Bars"),
                    all.stream().map(s -> s.split("/")[0]).distinct().toList());
            assertTrue(all.containsAll(List.of("General/Edit HUD Layout", "Mining/Commission HUD", "Misc/Opacity",
                    "Misc/Night Reminder", "Status Bars/Width")), all::toString);
            // Hidden while the field it names is false.
            assertFalse(all.contains("Misc/Alert When All Ready"));

            // Search matches a name, or a search tag alone, and skips hidden options.
            assertEquals(List.of("Misc/Hide Armor"), shown(processor, "hide armor"));
            // "commissionhud" has no space, so it cannot match the name "Commission HUD"; it
            // matches through a search tag.
            assertEquals(List.of("Mining/Commission HUD"), shown(processor, "commissionhud"));
            // While the feature is locked both hoppity options are hidden, so even a matching
            // query shows nothing.
            assertEquals(List.of(), shown(processor, "hoppity"));
            eggs.unlockedFeatures = true;
            // Once unlocked, both options show, in declaration order.
            assertEquals(List.of("Misc/Enabled", "Misc/Alert When All Ready"), shown(processor, "hoppity"));
        } finally {
            eggs.unlockedFeatures = unlocked;
        }
    }

    @Test
    void anOptionInACategoryFollowsAFieldOfTheRootConfig() throws ReflectiveOperationException {
        RootSwitch config = new RootSwitch();
        ImGuiConfigProcessor processor = new ImGuiConfigProcessor(config);
        // An empty query shows nothing while advanced is false, because the category's only option
        // is hidden.
        assertEquals(List.of(), shown(processor, ""));
        config.advanced = true;
        assertEquals(List.of("Extras/Extra"), shown(processor, ""));
    }

    @Test
    void aNumberWithoutSliderLimitsDraws() throws Throwable {
        // An int option with no @Slider still goes to renderSlider, which must cope without
        // limits.
        draw(new ImGuiConfig("processor-test") {
            @ConfigOption(name = "Count")
            public int count = 3;
        }, "renderSlider");
    }

    @Test
    void aBoxedBooleanDrawsAsASwitch() throws Throwable {
        // A boxed Boolean goes to the switch drawer, as a primitive boolean would.
        draw(new ImGuiConfig("processor-test") {
            @ConfigOption(name = "Flag")
            public Boolean flag = true;
        }, "renderSwitch");
    }

    @Test
    void aBoxedIntegerDrawsAsASlider() throws Throwable {
        // A boxed Integer with limits 0..10 and value 4 goes to the slider drawer.
        draw(new ImGuiConfig("processor-test") {
            @ConfigOption(name = "Size")
            @Slider(min = 0, max = 10)
            public Integer size = 4;
        }, "renderSlider");
    }
}
