/*
 * Registers client-side chat commands: a /bax tree that opens the config, NPC finder, automation,
 * HUD editor and, when allowed, highlight and entity screens or prints Hypixel data, plus a
 * top-level /lava toggle. Handlers never open a screen directly; they store it in a static slot
 * that an end-of-tick listener shows and clears. Restricted subcommands are added only if
 * AuthUtils.isAllowed() holds when the registration callback fires, and each checks again when
 * run. Several methods register the same "bax" literal, and Brigadier merges them into one node
 * whose children accumulate.
 */
package brinerix.bax.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import brinerix.bax.BaxClient;
import brinerix.bax.config.BaxConfigScreen;
import brinerix.bax.data.HypixelData;
import brinerix.bax.data.LocationProvider;
import brinerix.bax.data.PartyProvider;
import brinerix.bax.data.PlayerInfoProvider;
import brinerix.bax.features.automation.AutomationManagerScreen;
import brinerix.bax.features.fishing.TranslucentLava;
import brinerix.bax.features.highlight.HighlightConfig;
import brinerix.bax.features.highlight.HighlightSettingsScreen;
import brinerix.bax.features.inspector.EntityInspectorScreen;
import brinerix.bax.features.npc.NpcFinderScreen;
import brinerix.bax.hud.HudEditorScreen;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.AuthUtils;
import brinerix.bax.utils.McClient;

@BaxModule("Commands")
public class Commands {

    /**
     * Holds at most one queued screen, null when nothing waits; if two commands run before the
     * tick ends, the later one overwrites the earlier and only it is shown.
     */
    private static Screen pendingScreen = null;

    /**
     * The auth check sits inside the callback, so it is read each time commands are registered,
     * not once when this constructor runs.
     */
    public Commands() {
        ClientCommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess) -> {
                    registerBaxCommand(dispatcher);
                    registerBaxGuiCommand(dispatcher);
                    registerLavaCommand(dispatcher);
                    // A user not allowed at that moment gets no high, entities or hypixelapi
                    // subcommands at all.
                    if (AuthUtils.isAllowed()) {
                        registerHighCommand(dispatcher);
                        registerEntitiesCommand(dispatcher);
                        registerHypixelApiCommand(dispatcher);
                    }
                });
        // Runs once per client tick, so the queued screen is shown from here rather than from
        // inside a command handler.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (pendingScreen != null) {
                McClient.showScreen(pendingScreen);
                // Cleared after showing; without this the same screen would be shown again on
                // every following tick.
                pendingScreen = null;
            }
        });
    }

    /**
     * Root /bax node: bare /bax queues a config screen built from the current BaxClient.config,
     * while npc and auto queue fresh finder and automation screens. Each handler returns 1 to
     * report success to Brigadier.
     */
    private void registerBaxCommand(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(
                LiteralArgumentBuilder.<FabricClientCommandSource>literal("bax")
                        .executes(context -> {
                            pendingScreen = createConfigScreen();
                            return 1;
                        })
                        .then(
                                LiteralArgumentBuilder.<FabricClientCommandSource>literal("npc")
                                        .executes(context -> {
                                            pendingScreen = new NpcFinderScreen();
                                            return 1;
                                        }))
                .then(
                        LiteralArgumentBuilder.<FabricClientCommandSource>literal("auto")
                                .executes(context -> {
                                    pendingScreen = new AutomationManagerScreen();
                                    return 1;
                                })));
    }

    /**
     * A new screen per call, so it always wraps whatever config object BaxClient holds at that
     * moment.
     */
    private Screen createConfigScreen() {
        return new BaxConfigScreen(BaxClient.config);
    }

    /**
     * Adds gui under the existing bax node; this registration has no executes, so the bare /bax
     * behaviour from registerBaxCommand is kept when the nodes merge.
     */
    private void registerBaxGuiCommand(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(
                LiteralArgumentBuilder.<FabricClientCommandSource>literal("bax")
                        .then(
                                LiteralArgumentBuilder.<FabricClientCommandSource>literal("gui")
                                        .executes(context -> {
                                            pendingScreen = new HudEditorScreen(null);
                                            return 1;
                                        })));
    }

    private void registerHighCommand(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(
                LiteralArgumentBuilder.<FabricClientCommandSource>literal("bax")
                        .then(
                                LiteralArgumentBuilder.<FabricClientCommandSource>literal("high")
                                        .executes(context -> {
                                            // Run-time recheck: if access was lost after
                                            // registration the command returns 0, queues nothing
                                            // and sends no message.
                                            if (!AuthUtils.isAllowed())
                                                return 0;
                                            // The highlight config is initialised and saved before
                                            // the settings screen is queued.
                                            HighlightConfig.init();
                                            HighlightConfig.get().save();
                                            pendingScreen = new HighlightSettingsScreen();
                                            return 1;
                                        })));
    }

    private void registerEntitiesCommand(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(
                LiteralArgumentBuilder.<FabricClientCommandSource>literal("bax")
                        .then(
                                LiteralArgumentBuilder.<FabricClientCommandSource>literal("entities")
                                        .executes(context -> {
                                            // Same run-time access check as high.
                                            if (!AuthUtils.isAllowed())
                                                return 0;
                                            pendingScreen = new EntityInspectorScreen();
                                            return 1;
                                        })));
    }

    /**
     * Prints the current Hypixel state as client-side feedback lines: general data first, then the
     * location, party and player-info providers. Values are joined by string concatenation, so a
     * null getter result appears as the text null instead of throwing.
     */
    private void registerHypixelApiCommand(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(
                LiteralArgumentBuilder.<FabricClientCommandSource>literal("bax")
                        .then(
                                LiteralArgumentBuilder.<FabricClientCommandSource>literal("hypixelapi")
                                        .executes(context -> {
                                            if (!AuthUtils.isAllowed())
                                                return 0;
                                            // Minecraft formatting codes: dark gray brackets, aqua
                                            // name, gray body; every line of this dump starts with
                                            // this tag.
                                            String prefix = "§8[§bBax§8] §7";
                                            var src = context.getSource();

                                            src.sendFeedback(Component.literal(
                                                    prefix + "§b§l--- Hypixel Mod API Data ---"));

                                            src.sendFeedback(Component.literal(
                                                    prefix + "On Hypixel: " + formatBool(HypixelData.isOnHypixel())));
                                            src.sendFeedback(Component.literal(prefix + "On Skyblock: "
                                                    + formatBool(HypixelData.isOnSkyblock())));
                                            src.sendFeedback(Component
                                                    .literal(prefix + "Island: §f" + HypixelData.getCurrentIsland()));
                                            src.sendFeedback(Component.literal(
                                                    prefix + "Location: §f" + HypixelData.getCurrentLocation()));
                                            src.sendFeedback(Component
                                                    .literal(prefix + "Profile: §f" + HypixelData.getCurrentProfile()));

                                            // The availability flag is shown in each provider's
                                            // header but does not suppress the fields listed below
                                            // it.
                                            LocationProvider loc = HypixelData.getLocationProvider();
                                            src.sendFeedback(Component.literal(
                                                    prefix + "§e§lLocation Provider §7(available: "
                                                            + formatBool(loc.isAvailable()) + "§7)"));
                                            src.sendFeedback(
                                                    Component.literal(prefix + "  Server: §f" + loc.getServerName()));
                                            src.sendFeedback(
                                                    Component.literal(prefix + "  Type: §f" + loc.getServerType()));
                                            src.sendFeedback(
                                                    Component.literal(prefix + "  Gamemode: §f" + loc.getGamemode()));
                                            src.sendFeedback(
                                                    Component.literal(prefix + "  Lobby: §f" + loc.getLobbyName()));
                                            src.sendFeedback(Component.literal(prefix + "  Map: §f" + loc.getMap()));
                                            src.sendFeedback(Component.literal(prefix + "  Mode: §f" + loc.getMode()));

                                            PartyProvider party = HypixelData.getPartyProvider();
                                            src.sendFeedback(Component.literal(
                                                    prefix + "§e§lParty Provider §7(available: "
                                                            + formatBool(party.isAvailable()) + "§7)"));
                                            src.sendFeedback(Component.literal(
                                                    prefix + "  In Party: " + formatBool(party.isInParty())));
                                            src.sendFeedback(
                                                    Component.literal(prefix + "  Leader: §f" + party.getLeader()));
                                            src.sendFeedback(Component
                                                    .literal(prefix + "  Members: §f" + party.getMembers()));

                                            PlayerInfoProvider info = HypixelData.getPlayerInfoProvider();
                                            src.sendFeedback(Component.literal(
                                                    prefix + "§e§lPlayer Info §7(available: "
                                                            + formatBool(info.isAvailable()) + "§7)"));
                                            src.sendFeedback(
                                                    Component.literal(prefix + "  Rank: §f" + info.getPlayerRank()));
                                            src.sendFeedback(Component.literal(
                                                    prefix + "  Package Rank: §f" + info.getPackageRank()));
                                            src.sendFeedback(Component.literal(
                                                    prefix + "  Monthly Rank: §f" + info.getMonthlyPackageRank()));
                                            src.sendFeedback(
                                                    Component.literal(prefix + "  Prefix: §f" + info.getPrefix()));

                                            return 1;
                                        })));
    }

    /**
     * Colours a boolean for chat: true in green (§a), false in red (§c).
     */
    private static String formatBool(boolean value) {
        return value ? "§atrue" : "§cfalse";
    }

    /**
     * Top-level /lava, outside the /bax tree and registered whatever the access check says.
     */
    private void registerLavaCommand(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(
                LiteralArgumentBuilder.<FabricClientCommandSource>literal("lava")
                        .executes(context -> {
                            // Flip, save, then apply: starting from disabled, the flag becomes
                            // true, is saved, update(true) runs, and because status is read after
                            // the flip the chat line says enabled in green.
                            BaxClient.config.fishing.translucentLava.enabled = !BaxClient.config.fishing.translucentLava.enabled;
                            BaxClient.config.save();
                            TranslucentLava.update(BaxClient.config.fishing.translucentLava.enabled);
                            String status = BaxClient.config.fishing.translucentLava.enabled ? "§aenabled" : "§cdisabled";
                            context.getSource().sendFeedback(Component.literal("§8[§bBax§8] §7Translucent lava " + status));
                            return 1;
                        }));
    }
}
