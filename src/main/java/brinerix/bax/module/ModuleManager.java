/*
 * Creates each feature module once per call to init and hands each one to the event bus so its
 * annotated handlers receive events. Every constructor runs before any module is registered, so
 * whatever the constructors set up themselves, such as HUD elements or screen replacements,
 * already exists when the first handler goes live. A second call to init would build and register
 * a second set of modules.
 */
package brinerix.bax.module;

import java.util.List;

import brinerix.bax.commands.Commands;
import brinerix.bax.event.EventBus;
import brinerix.bax.features.automation.AutomationEngine;
import brinerix.bax.features.automation.AutomationFlashOverlay;
import brinerix.bax.features.chat.PetNotification;
import brinerix.bax.features.cosmetic.BrinerixLabel;
import brinerix.bax.features.highlight.HighlightRenderer;
import brinerix.bax.features.inspector.InspectorKeybinds;
import brinerix.bax.features.mining.CorpseHighlight;
import brinerix.bax.features.misc.AuctionHouseEnter;
import brinerix.bax.features.misc.HoppityEggFinder;
import brinerix.bax.features.misc.PlayerScaleSync;
import brinerix.bax.features.misc.SlotLocking;
import brinerix.bax.features.npc.NpcFinder;
import brinerix.bax.features.screen.ScreenRegistrations;
import brinerix.bax.features.screen.storage.LastStorageUnit;
import brinerix.bax.features.statusbars.ExpBarHud;
import brinerix.bax.features.statusbars.HealthBarHud;
import brinerix.bax.features.statusbars.ManaBarHud;
import brinerix.bax.hud.HudRenderer;

/**
 * Creates every {@link BaxModule} once and registers its handlers with the {@link EventBus}.
 */
public final class ModuleManager {

    /**
     * Static entry point only; no instance is ever made.
     */
    private ModuleManager() {}

    /**
     * Constructors run in list order; some modules only register Fabric hooks or HUD elements
     * there and have no handlers.
     */
    public static void init() {
        // List.of keeps the order given here and throws on a null element, so the modules are
        // built strictly top to bottom.
        List<Object> modules = List.of(
                new Commands(),
                new HudRenderer(),
                new AutomationEngine(),
                new AutomationFlashOverlay(),
                new InspectorKeybinds(),
                new AuctionHouseEnter(),
                new HoppityEggFinder(),
                new SlotLocking(),
                new PlayerScaleSync(),
                new PetNotification(),
                new ScreenRegistrations(),
                new LastStorageUnit(),
                new CorpseHighlight(),
                new NpcFinder(),
                new BrinerixLabel(),
                new HighlightRenderer(),
                new HealthBarHud(),
                new ManaBarHud(),
                new ExpBarHud()
        );
        // The modules are registered in the same order they were built.
        for (Object module : modules) {
            EventBus.register(module);
        }
    }
}
