package brinerix.bax.features.automation;

import imgui.extension.nodeditor.flag.NodeEditorPinKind;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Inventory;

import org.lwjgl.glfw.GLFW;

import brinerix.bax.Bax;
import brinerix.bax.BaxClient;
import brinerix.bax.data.ActionBarData;
import brinerix.bax.data.HypixelData;
import brinerix.bax.data.Island;
import brinerix.bax.data.Location;
import brinerix.bax.event.HandleEvent;
import brinerix.bax.event.types.ChatReceivedEvent;
import brinerix.bax.event.types.ScreenOpenEvent;
import brinerix.bax.features.automation.graph.AutomationGraph;
import brinerix.bax.features.automation.graph.AutomationLink;
import brinerix.bax.features.automation.graph.AutomationNodeInstance;
import brinerix.bax.features.automation.graph.NamedAutomation;
import brinerix.bax.features.automation.node.AutomationNodeType;
import brinerix.bax.features.automation.node.NodeTypeRegistry;
import brinerix.bax.features.automation.node.PinDef;
import brinerix.bax.features.automation.node.action.ChatMessageAction;
import brinerix.bax.features.automation.node.action.CloseGuiAction;
import brinerix.bax.features.automation.node.action.PlaySoundAction;
import brinerix.bax.features.automation.node.action.ScreenFlashAction;
import brinerix.bax.features.automation.node.action.SendChatAction;
import brinerix.bax.features.automation.node.action.ShowToastAction;
import brinerix.bax.features.automation.node.flow.ConditionFilter;
import brinerix.bax.features.automation.node.flow.CooldownNode;
import brinerix.bax.features.automation.node.flow.DelayNode;
import brinerix.bax.features.automation.node.flow.RandomDelayNode;
import brinerix.bax.features.automation.node.trigger.ChatTrigger;
import brinerix.bax.features.automation.node.trigger.ContainerOpenTrigger;
import brinerix.bax.features.automation.node.trigger.DamageTakenTrigger;
import brinerix.bax.features.automation.node.trigger.EntityFoundTrigger;
import brinerix.bax.features.automation.node.trigger.IslandChangeTrigger;
import brinerix.bax.features.automation.node.trigger.ItemPickupTrigger;
import brinerix.bax.features.automation.node.trigger.KeybindTrigger;
import brinerix.bax.features.automation.node.trigger.TimerTrigger;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.InventoryUtils;
import brinerix.bax.utils.ItemUtils;
import brinerix.bax.utils.McClient;
import brinerix.bax.utils.Utils;

/**
 * Executes automation graphs by matching trigger nodes against the current game context.
 *
 * <p>Every time an event fires (chat, tick, etc.), this engine iterates all enabled
 * automation configs and checks if any of their trigger nodes match. If they do,
 * {@link #fireOutputs(AutomationGraph, AutomationNodeInstance, Map)} walks the trigger's
 * output pins, follows links, and executes each connected action/output node.
 *
 * <h3>Supported Trigger Types</h3>
 * <ul>
 *   <li>{@code chat_trigger} — fires on matching chat messages (contains/matches/regex)</li>
 *   <li>{@code entity_found} — fires when a matching entity is in the world</li>
 *   <li>{@code timer_trigger} — fires on interval, hourly minute, or daily HH:MM</li>
 *   <li>{@code keybind_trigger} — fires when a configured key transitions from up to down</li>
 *   <li>{@code item_pickup} — fires when {@code BaxTickEvent} inventory diff detects stack growth</li>
 *   <li>{@code container_open} — fires on {@code ScreenOpenEvent} with title substring match</li>
 * </ul>
 *
 * <h3>Variable Substitution</h3>
 * <p>All text outputs (chat_message, send_chat, show_toast) support
 * {@code {placeholder}} syntax. See {@link #buildContext(String)} for the full list.
 * Regex groups are exposed as {@code group1}/{@code group2}/... and as {@code 1}/{@code 2}/...
 * (plus named groups via {@code (?<name>...)}).</p>
 *
 * @see AutomationConfig
 * @see AutomationGraph
 * @see NodeTypeRegistry
 */
@BaxModule("Automation Engine")
public class AutomationEngine {

    private final Set<String> entityFoundCooldowns = new HashSet<>();
    private final java.util.Map<String, Long> timerLastFired = new java.util.HashMap<>();
    /** Tracks last pass (fire) time per cooldown node — graph hash + node id → timestamp. */
    private final java.util.Map<String, Long> cooldownLastPassed = new java.util.HashMap<>();

    /** Trigger types currently mid-execution — guards against recursive chat_trigger loops. */
    private final Set<String> activeTriggers = new HashSet<>();

    /** Last-seen health (ActionBarData), used to detect damage deltas on BaxTickEvent. */
    private int lastHealth = -1;
    /** Damage events before this time (after a warp message or island change) are ignored. */
    private long damageSuppressedUntil = 0;

    /** Minimum interval between send_chat node executions. */
    private static final long SEND_CHAT_MIN_INTERVAL = 50; // ms
    private long lastSendChatTime = 0;

    /** Keybinds held down on the previous tick — rebuilt on every tick and used for edge detection. */
    private final Set<String> keybindDown = new HashSet<>();

    private final InventoryDiffTracker inventoryDiffTracker = new InventoryDiffTracker();

    /**
     * Pattern to detect player messages (from/to/party/guild chat) vs system messages.
     * Player messages have format: "Prefix Username: message", "From ...", or "To ...",
     * which may include bracketed ranks or title tokens between the prefix
     * and the username. System messages have patterns like "Evacuating to the Hub..." etc.
     */
    private static final Pattern PLAYER_MSG_PATTERN = Pattern.compile(
        "^(?:(?:Party|Guild|Officer) > )?(?:(?:From|To) )?(?:\\[[^\\]]*\\] )*\\w{1,16}: "
    );

    /**
     * Pattern for chat messages that indicate an imminent warp/teleport.
     * Damage suppression kicks in for 5 seconds after a match.
     */
    private static final Pattern WARP_MSG_PATTERN = Pattern.compile(
        "^(?:Sending to server |Evacuating to |Warping\\b|Sending you to )",
        Pattern.CASE_INSENSITIVE
    );

    public AutomationEngine() {
        // Register all node types
        NodeTypeRegistry.register(new ChatTrigger());
        NodeTypeRegistry.register(new EntityFoundTrigger());
        NodeTypeRegistry.register(new TimerTrigger());
        NodeTypeRegistry.register(new PlaySoundAction());
        NodeTypeRegistry.register(new ScreenFlashAction());
        NodeTypeRegistry.register(new ShowToastAction());
        NodeTypeRegistry.register(new ChatMessageAction());
        NodeTypeRegistry.register(new SendChatAction());
        NodeTypeRegistry.register(new DelayNode());
        NodeTypeRegistry.register(new CooldownNode());
        NodeTypeRegistry.register(new RandomDelayNode());
        NodeTypeRegistry.register(new KeybindTrigger());
        NodeTypeRegistry.register(new ItemPickupTrigger());
        NodeTypeRegistry.register(new ContainerOpenTrigger());
        NodeTypeRegistry.register(new ConditionFilter());
        NodeTypeRegistry.register(new IslandChangeTrigger());
        NodeTypeRegistry.register(new DamageTakenTrigger());
        NodeTypeRegistry.register(new CloseGuiAction());
    }

    @HandleEvent
    public void onChat(ChatReceivedEvent event) {
        // Only one chat_trigger pass runs at a time. If an action inside fireOutputs leads to
        // another ChatReceivedEvent on the same stack, that message is dropped instead of
        // re-entering and looping.
        if (activeTriggers.contains("chat_trigger")) return;
        String cleanMessage = event.getCleanMessage();

        // Warp detection - suppress damage_taken for 5s when a warp chat message arrives.
        if (WARP_MSG_PATTERN.matcher(cleanMessage).find()) {
            // Warp messages suppress damage_taken for 5 s, so the health change from a server
            // switch is not reported as damage.
            damageSuppressedUntil = System.currentTimeMillis() + 5000;
        }

        for (NamedAutomation na : AutomationConfig.getConfigs()) {
            if (!na.enabled) continue;
            if (!isActiveOnCurrentIsland(na)) continue;
            for (AutomationNodeInstance node : na.graph.nodes) {
                if (!"chat_trigger".equals(node.typeId)) continue;
                boolean systemOnly = Boolean.parseBoolean(node.properties.getOrDefault("systemOnly", "false"));
                // systemOnly skips any message shaped like player chat, so other players cannot
                // trigger this node by typing the text.
                if (systemOnly && PLAYER_MSG_PATTERN.matcher(cleanMessage).find()) continue;

                String pattern = node.properties.getOrDefault("regex", "");
                String mode = node.properties.getOrDefault("mode", "contains");
                try {
                    boolean matched = false;
                    java.util.regex.Matcher regexMatcher = null;
                    switch (mode) {
                        case "regex" -> {
                            regexMatcher = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(cleanMessage);
                            matched = regexMatcher.find();
                            // Only a successful matcher is kept, so putRegexGroups never reads
                            // groups from a failed find, which would throw.
                            if (!matched) regexMatcher = null;
                        }
                        case "matches" -> matched = cleanMessage.equalsIgnoreCase(pattern);
                        // An empty pattern in contains mode matches every message.
                        default -> matched = pattern.isEmpty() || cleanMessage.toLowerCase().contains(pattern.toLowerCase());
                    }
                    if (matched) {
                        // Added before firing and removed in finally, so an exception in an action
                        // never leaves chat triggers blocked for good.
                        activeTriggers.add("chat_trigger");
                        try {
                            Map<String, String> context = buildContext("chat_message");
                            context.put("message", cleanMessage);
                            if (regexMatcher != null) putRegexGroups(context, pattern, regexMatcher);
                            AutomationExecutionLog.logFire(na.name);
                            fireOutputs(na.graph, node, context);
                        } finally {
                            activeTriggers.remove("chat_trigger");
                        }
                    }
                } catch (java.util.regex.PatternSyntaxException ignored) {
                    // A pattern that does not compile yet is skipped quietly, not logged per message.
                } catch (Exception e) {
                    Bax.LOGGER.warn("automation chat trigger fail in {}: {}", na.name, e.toString());
                }
            }
        }
    }

    @HandleEvent
    public void onScreenOpen(ScreenOpenEvent event) {
        String cleanTitle = event.getCleanTitle();
        for (NamedAutomation na : AutomationConfig.getConfigs()) {
            if (!na.enabled) continue;
            if (!isActiveOnCurrentIsland(na)) continue;
            for (AutomationNodeInstance node : na.graph.nodes) {
                if (!"container_open".equals(node.typeId)) continue;
                String filter = node.properties.getOrDefault("title", "").trim();
                if (filter.isEmpty()) continue;
                if (!cleanTitle.toLowerCase().contains(filter.toLowerCase())) continue;
                Map<String, String> context = buildContext("container_open");
                context.put("title", cleanTitle);
                context.put("message", cleanTitle);
                AutomationExecutionLog.logFire(na.name);
                fireOutputs(na.graph, node, context);
            }
        }
    }

    @HandleEvent
    public void onTick(brinerix.bax.event.types.BaxTickEvent event) {
        // Item pickup detection via inventory diff.
        java.util.List<InventoryDiffTracker.ItemPickup> pickups = inventoryDiffTracker.tick();
        if (!pickups.isEmpty()) {
            for (NamedAutomation na : AutomationConfig.getConfigs()) {
                if (!na.enabled) continue;
                if (!isActiveOnCurrentIsland(na)) continue;
                for (AutomationNodeInstance node : na.graph.nodes) {
                    if (!"item_pickup".equals(node.typeId)) continue;
                    Map<String, String> props = node.properties;
                    String matchMode = props.getOrDefault("matchMode", "name");
                    // Falls back to the itemName key when pattern is absent.
                    String pattern = props.getOrDefault("pattern", props.getOrDefault("itemName", "")).trim();

                    for (InventoryDiffTracker.ItemPickup pickup : pickups) {
                        if (!matchesPickupFilter(pickup, matchMode, pattern)) continue;
                        Map<String, String> context = buildContext("item_pickup");
                        context.put("item", pickup.itemName());
                        context.put("count", String.valueOf(pickup.count()));
                        context.put("message", pickup.itemName() + " x" + pickup.count());
                        AutomationExecutionLog.logFire(na.name);
                        fireOutputs(na.graph, node, context);
                        // Each node fires at most once per tick, for the first matching pickup,
                        // even if several items were picked up.
                        break; // one fire per node per tick
                    }
                }
            }
        }

        // Damage taken: detect health drops across ticks, gated by warp suppression.
        if (BaxClient.client.player != null && BaxClient.client.level != null) {
            int curHealth = brinerix.bax.data.ActionBarData.getHealth();
            boolean suppressed = System.currentTimeMillis() < damageSuppressedUntil;
            // Both readings must be positive: -1 marks no prior reading, and 0 is treated as no
            // health data, so logins, resets and missing data never count as damage.
            if (!suppressed && curHealth > 0 && lastHealth > 0 && curHealth < lastHealth) {
                int damage = lastHealth - curHealth;
                for (NamedAutomation na : AutomationConfig.getConfigs()) {
                    if (!na.enabled) continue;
                    if (!isActiveOnCurrentIsland(na)) continue;
                    for (AutomationNodeInstance node : na.graph.nodes) {
                        if (!"damage_taken".equals(node.typeId)) continue;
                        int minDmg = safeInt(node.properties.getOrDefault("minDamage", "0"), 0);
                        if (damage < minDmg) continue;
                        Map<String, String> context = buildContext("damage_taken");
                        context.put("damage", String.valueOf(damage));
                        context.put("message", "-" + damage);
                        AutomationExecutionLog.logFire(na.name);
                        fireOutputs(na.graph, node, context);
                    }
                }
            }
            // Always updated, even while suppressed, so a drop during a warp is not reported once
            // suppression ends.
            lastHealth = curHealth;
        } else {
            // Reset when out of world so the first reading after rejoining only sets a baseline.
            lastHealth = -1;
        }

        // Keybind polling — edge detection (fire on key down), only while no screen is open.
        if (BaxClient.client.player != null && BaxClient.client.level != null && McClient.screen() == null) {
            long window = BaxClient.client.getWindow().handle();
            Set<String> stillDown = new HashSet<>();
            for (NamedAutomation na : AutomationConfig.getConfigs()) {
                if (!na.enabled) continue;
                if (!isActiveOnCurrentIsland(na)) continue;
                for (AutomationNodeInstance node : na.graph.nodes) {
                    if (!"keybind_trigger".equals(node.typeId)) continue;
                    int keyCode;
                    try { keyCode = Integer.parseInt(node.properties.getOrDefault("key", "0")); }
                    catch (Exception e) { continue; }
                    if (keyCode <= 0) continue;
                    // Keyed by graph identity hash plus node id, so the same node id in two graphs
                    // is tracked separately.
                    String key = na.graph.hashCode() + ":" + node.id;
                    boolean isDown = GLFW.glfwGetKey(window, keyCode) == GLFW.GLFW_PRESS;
                    if (isDown) {
                        stillDown.add(key);
                        // Fires only on the up-to-down edge; holding the key fires once until it
                        // is released and pressed again.
                        if (!keybindDown.contains(key)) {
                            Map<String, String> context = buildContext("keybind");
                            context.put("key", node.properties.getOrDefault("keyName", "key_" + keyCode));
                            context.put("message", "key_" + keyCode);
                            AutomationExecutionLog.logFire(na.name);
                            fireOutputs(na.graph, node, context);
                        }
                    }
                }
            }
            // Replaced wholesale each tick, so keys whose node was disabled or removed are
            // dropped. While a screen is open this block is skipped, so the set keeps its old
            // contents.
            keybindDown.clear();
            keybindDown.addAll(stillDown);
        }

        // Everything below runs every 10th tick, so timers and entity checks resolve at about half
        // a second.
        if (!event.isMod(10)) return; // ~0.5s timer checks
        if (BaxClient.client.player == null || BaxClient.client.level == null) return;

        // Entity checks — a node fires once when a matching entity appears and
        // re-arms after no matching entity is found.
        Set<String> activeCooldowns = new HashSet<>();
        for (NamedAutomation na : AutomationConfig.getConfigs()) {
            if (!na.enabled) continue;
            if (!isActiveOnCurrentIsland(na)) continue;
            for (AutomationNodeInstance node : na.graph.nodes) {
                if (!"entity_found".equals(node.typeId)) continue;
                Map<String, String> props = node.properties;
                // A node with no filter is skipped, otherwise it would match any living entity.
                if (!hasAnyFilter(props)) continue;
                String cooldownKey = na.graph.hashCode() + ":" + node.id;
                boolean found = false;
                for (var entity : brinerix.bax.utils.entity.EntityLookupCache.getAllEntities()) {
                    // The player itself, dead entities and armor stands are never matched.
                    if (entity == BaxClient.client.player || !entity.isAlive() || entity instanceof ArmorStand) continue;
                    if (matchesEntityFilter(entity, props)) { found = true; break; }
                }
                if (found) {
                    activeCooldowns.add(cooldownKey);
                    if (!entityFoundCooldowns.contains(cooldownKey)) {
                        Map<String, String> context = buildContext("entity_found");
                        context.put("entity", props.getOrDefault("name", "entity"));
                        context.put("message", props.getOrDefault("name", "entity"));
                        AutomationExecutionLog.logFire(na.name);
                        fireOutputs(na.graph, node, context);
                    }
                }
            }
        }
        // Keys not seen this pass are removed, re-arming the node once no matching entity remains;
        // a key that stays present never fires again.
        entityFoundCooldowns.clear();
        entityFoundCooldowns.addAll(activeCooldowns);

        // Timer checks — gated to 10-tick cadence; interval mode has a 1s minimum.
        long now = System.currentTimeMillis();
        java.time.LocalTime localTime = java.time.LocalTime.now();

        for (NamedAutomation na : AutomationConfig.getConfigs()) {
            if (!na.enabled) continue;
            if (!isActiveOnCurrentIsland(na)) continue;

            for (AutomationNodeInstance node : na.graph.nodes) {
                if (!"timer_trigger".equals(node.typeId)) continue;

                String timerMode = node.properties.getOrDefault("mode", "interval");
                String key = na.graph.hashCode() + ":" + node.id;
                // A missing entry reads as 0, so an interval timer fires on its first check.
                long last = timerLastFired.getOrDefault(key, 0L);

                switch (timerMode) {
                    case "hourly" -> {
                        int schedMin = safeInt(node.properties.getOrDefault("schedMin", "0"), 0);
                        // The 50-minute gap stops repeat fires while the scheduled minute lasts
                        // over several half-second checks, yet still lets the next hour fire.
                        if (localTime.getMinute() == schedMin && now - last > 50 * 60 * 1000) {
                            timerLastFired.put(key, now);
                            Map<String, String> context = buildContext("timer");
                            context.put("message", "hourly_at_:" + String.format("%02d", schedMin));
                            AutomationExecutionLog.logFire(na.name);
                            fireOutputs(na.graph, node, context);
                        }
                    }
                    case "daily" -> {
                        int schedHour = safeInt(node.properties.getOrDefault("schedHour", "12"), 12);
                        int schedMin = safeInt(node.properties.getOrDefault("schedMin", "0"), 0);
                        // The 23-hour gap blocks repeats within the scheduled minute but allows
                        // the next day's match.
                        if (localTime.getHour() == schedHour && localTime.getMinute() == schedMin && now - last > 23 * 60 * 60 * 1000) {
                            timerLastFired.put(key, now);
                            Map<String, String> context = buildContext("timer");
                            context.put("message", "daily_at_" + String.format("%02d:%02d", schedHour, schedMin));
                            AutomationExecutionLog.logFire(na.name);
                            fireOutputs(na.graph, node, context);
                        }
                    }
                    default -> {
                        long intervalMs = parseMinSec(node.properties);
                        // Intervals under one second, including unset or unparsable min/sec that
                        // give 0, are raised to 1000 ms.
                        if (intervalMs < 1000) intervalMs = 1000;
                        if (now - last >= intervalMs) {
                            timerLastFired.put(key, now);
                            Map<String, String> context = buildContext("timer");
                            context.put("message", "interval_" + intervalMs + "ms");
                            AutomationExecutionLog.logFire(na.name);
                            fireOutputs(na.graph, node, context);
                        }
                    }
                }
            }
        }
    }

    @HandleEvent
    public void onIslandChange(brinerix.bax.event.types.IslandChangeEvent event) {
        // Suppress damage_taken for 2.5s after an island change.
        damageSuppressedUntil = System.currentTimeMillis() + 2500;

        brinerix.bax.data.Island newIsland = event.getNewIsland();
        for (NamedAutomation na : AutomationConfig.getConfigs()) {
            if (!na.enabled) continue;
            if (!isActiveOnCurrentIsland(na)) continue;
            for (AutomationNodeInstance node : na.graph.nodes) {
                if (!"island_change".equals(node.typeId)) continue;
                String filter = node.properties.getOrDefault("island", "any");
                // Compared with the enum name of the new island; "any" matches every change.
                if (!"any".equals(filter) && !filter.equals(newIsland.name())) continue;
                Map<String, String> context = buildContext("island_change");
                context.put("fromIsland", event.getPreviousIsland() != null ? event.getPreviousIsland().getDisplayName() : "");
                context.put("toIsland", newIsland.getDisplayName());
                context.put("message", newIsland.getDisplayName());
                AutomationExecutionLog.logFire(na.name);
                fireOutputs(na.graph, node, context);
            }
        }
    }

    private static boolean matchesItemFilter(net.minecraft.world.item.ItemStack stack, String matchMode, String filter) {
        return switch (matchMode) {
            case "sbid" -> filter.equalsIgnoreCase(ItemUtils.getSkyblockId(stack));
            case "lore" -> ItemUtils.loreContains(stack, filter);
            default -> {
                String name = brinerix.bax.utils.StringUtils.noColorCodes(stack.getHoverName().getString()).trim();
                yield name.toLowerCase().contains(filter.toLowerCase());
            }
        };
    }

    /** Returns true if the automation has no island restriction, or runs on this island. */
    private boolean isActiveOnCurrentIsland(NamedAutomation na) {
        // Null or empty means no restriction, and an unknown current island also allows running.
        if (na.activeIslands == null || na.activeIslands.isEmpty()) return true;
        var island = HypixelData.getCurrentIsland();
        if (island == null || island == Island.UNKNOWN) return true;
        return na.activeIslands.contains(island.name());
    }

    private boolean hasAnyFilter(Map<String, String> props) {
        return !blank(props.get("entityType")) || !blank(props.get("name"))
            || !blank(props.get("helmet")) || !blank(props.get("chestplate"))
            || !blank(props.get("leggings")) || !blank(props.get("boots"))
            || !blank(props.get("heldItem"));
    }

    private boolean matchesEntityFilter(net.minecraft.world.entity.Entity entity, Map<String, String> props) {
        String entityType = props.getOrDefault("entityType", "");
        if (!entityType.isEmpty()) {
            var id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
            if (!matchesId(id, entityType)) return false;
        }

        String name = props.getOrDefault("name", "");
        if (!name.isEmpty()) {
            String displayName = brinerix.bax.utils.StringUtils.noColorCodes(entity.getName().getString()).trim();
            if (!displayName.toLowerCase().contains(name.toLowerCase())) return false;
        }

        String helmet = props.getOrDefault("helmet", "");
        String chestplate = props.getOrDefault("chestplate", "");
        String leggings = props.getOrDefault("leggings", "");
        String boots = props.getOrDefault("boots", "");
        String heldItem = props.getOrDefault("heldItem", "");

        if (!helmet.isEmpty() || !chestplate.isEmpty() || !leggings.isEmpty() || !boots.isEmpty() || !heldItem.isEmpty()) {
            if (!(entity instanceof net.minecraft.world.entity.LivingEntity living)) return false;
            if (!helmet.isEmpty() && !matchesSlot(living, EquipmentSlot.HEAD, helmet)) return false;
            if (!chestplate.isEmpty() && !matchesSlot(living, EquipmentSlot.CHEST, chestplate)) return false;
            if (!leggings.isEmpty() && !matchesSlot(living, EquipmentSlot.LEGS, leggings)) return false;
            if (!boots.isEmpty() && !matchesSlot(living, EquipmentSlot.FEET, boots)) return false;
            if (!heldItem.isEmpty()) {
                var hand = living.getMainHandItem();
                String handName = hand.isEmpty() ? "" : brinerix.bax.utils.StringUtils.noColorCodes(hand.getHoverName().getString()).trim();
                if (!handName.toLowerCase().contains(heldItem.toLowerCase())) return false;
            }
        }
        return true;
    }

    private static boolean matchesSlot(net.minecraft.world.entity.LivingEntity entity, EquipmentSlot slot, String target) {
        net.minecraft.world.item.ItemStack stack = entity.getItemBySlot(slot);
        if (stack.isEmpty()) return false;
        String itemName = brinerix.bax.utils.StringUtils.noColorCodes(stack.getHoverName().getString()).trim();
        return itemName.toLowerCase().contains(target.toLowerCase());
    }

    private boolean matchesPickupFilter(InventoryDiffTracker.ItemPickup pickup, String matchMode, String pattern) {
        if (pattern.isEmpty()) return true;
        net.minecraft.world.item.ItemStack stack = pickup.stack();
        if (stack.isEmpty()) return false;
        return matchesItemFilter(stack, matchMode, pattern);
    }

    private static boolean matchesId(net.minecraft.resources.Identifier id, String target) {
        String targetLower = target.toLowerCase();
        String full = id.toString().toLowerCase();
        String path = id.getPath().toLowerCase();
        // The contains checks already cover the equality checks, so any substring of the full or
        // path id matches.
        return full.equals(targetLower) || path.equals(targetLower) || full.contains(targetLower) || path.contains(targetLower);
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty();
    }

    /** Safe integer parse with fallback default. */
    private static int safeInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); }
        catch (Exception e) { return def; }
    }

    /** Parse interval properties: reads "min" and "sec" fields (the common case). */
    private static long parseMinSec(Map<String, String> props) {
        return parseMinSecKeyed(props, "min", "sec");
    }

    /** Parse min+sec duration from named property keys, returns milliseconds. */
    private static long parseMinSecKeyed(Map<String, String> props, String minKey, String secKey) {
        double min = 0, sec = 0;
        String minStr = props.getOrDefault(minKey, "");
        String secStr = props.getOrDefault(secKey, "");
        try { if (!minStr.isEmpty()) min = Double.parseDouble(minStr); } catch (Exception ignored) {}
        try { if (!secStr.isEmpty()) sec = Double.parseDouble(secStr); } catch (Exception ignored) {}
        // Min and sec are added and may be fractional. Example: min 1.5, sec 10 gives 90000 +
        // 10000 = 100000 ms. Empty or unparsable parts count as 0.
        return (long)(min * 60_000 + sec * 1000);
    }

    // Variable substitution

    /**
     * Builds the base variable context map for a given trigger type.
     *
     * <h3>Available Variables</h3>
     * <ul>
     *   <li>{@code trigger} — trigger type ("chat_message", "entity_found", "timer")</li>
     *   <li>{@code player} — player name</li>
     *   <li>{@code island} — current {@link Island} display name</li>
     *   <li>{@code location} — current {@link Location} display name</li>
     *   <li>{@code health}/{@code maxHealth} — from {@link ActionBarData}</li>
     *   <li>{@code mana}/{@code maxMana} — from {@link ActionBarData}</li>
     *   <li>{@code message} — set by chat/entity triggers with trigger-specific content</li>
     *   <li>{@code group1}/{@code group2}/... — regex capture groups (chat_trigger regex mode)</li>
     *   <li>{@code 1}/{@code 2}/... — numeric aliases for the same groups</li>
     * </ul>
     */
    private Map<String, String> buildContext(String triggerType) {
        Map<String, String> ctx = new HashMap<>();
        ctx.put("trigger", triggerType);
        if (BaxClient.client.player != null) {
            ctx.put("player", BaxClient.client.player.getName().getString());
        }
        Island island = HypixelData.getCurrentIsland();
        ctx.put("island", island != null ? island.getDisplayName() : "");
        Location loc = HypixelData.getCurrentLocation();
        ctx.put("location", loc != null ? loc.getDisplayName() : "");
        ctx.put("health", String.valueOf(brinerix.bax.data.ActionBarData.getHealth()));
        ctx.put("maxHealth", String.valueOf(brinerix.bax.data.ActionBarData.getMaxHealth()));
        ctx.put("mana", String.valueOf(brinerix.bax.data.ActionBarData.getMana()));
        ctx.put("maxMana", String.valueOf(brinerix.bax.data.ActionBarData.getMaxMana()));
        return ctx;
    }

    /** Matches {@code (?<name>...)} so we can lift capture-group names out of a regex pattern. */
    private static final Pattern NAMED_GROUP = Pattern.compile("\\(\\?<([a-zA-Z][a-zA-Z0-9]*)>");

    /**
     * Expose regex capture groups in the variable context.
     * Every group is added as {@code group1}, {@code group2}, ... and (by number) {@code 1}, {@code 2}, ...
     * Named groups (e.g. {@code (?<coins>[\d,.]+)}) additionally get their name as a key.
     */
    private static void putRegexGroups(Map<String, String> ctx, String pattern, java.util.regex.Matcher m) {
        // Unmatched optional groups become an empty string, so placeholders for them disappear
        // instead of staying literal.
        int count = m.groupCount();
        for (int g = 1; g <= count; g++) {
            String v = m.group(g);
            if (v == null) v = "";
            ctx.put("group" + g, v);
            ctx.put(String.valueOf(g), v);
        }
        java.util.regex.Matcher nm = NAMED_GROUP.matcher(pattern);
        // Names are lifted from the pattern text by regex. A name the matcher does not recognize
        // throws and is skipped.
        while (nm.find()) {
            String name = nm.group(1);
            try {
                String v = m.group(name);
                ctx.put(name, v != null ? v : "");
            } catch (Exception ignored) {}
        }
    }

    /**
     * Replace {@code {key}} placeholders in text with values from the context map.
     * Unknown keys are left as-is. Uses single-pass building to handle repeated keys.
     */
    private static String substituteVars(String text, Map<String, String> context) {
        if (text == null || !text.contains("{")) return text;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '{') {
                // An unclosed brace is copied as a literal character and scanning goes on.
                int end = text.indexOf('}', i + 1);
                if (end != -1) {
                    String key = text.substring(i + 1, end);
                    String val = context.get(key);
                    if (val != null) {
                        sb.append(val);
                    } else {
                        // Unknown keys keep their braces. Replacement values are not scanned
                        // again, so placeholders inside a value stay as written.
                        sb.append(text, i, end + 1);
                    }
                    i = end + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    // Execution

    /**
     * Follow all output pin links from the trigger and execute connected nodes.
     *
     * <p>Iterates the trigger's output pins (kind=1), finds all links connected to those
     * pins, and {@link #executeNode(AutomationGraph, AutomationNodeInstance, Map) executes}
     * the node on the other end of each link.</p>
     */
    private void fireOutputs(AutomationGraph graph, AutomationNodeInstance triggerNode, Map<String, String> context) {
        AutomationNodeType type = NodeTypeRegistry.get(triggerNode.typeId);
        if (type == null) return;
        for (PinDef pin : type.pins()) {
            // kind=1 means OUTPUT; only output pins have outgoing links
            if (pin.kind() != NodeEditorPinKind.Output) continue;
            long pinId = triggerNode.pinId(pin.offsetId());
            for (AutomationLink link : graph.linksFromPin(pinId)) {
                // Links are stored undirected, so the target is whichever end is not this pin; a
                // link drawn from input to output still resolves.
                long targetPinId = (link.startPinId == pinId) ? link.endPinId : link.startPinId;
                AutomationNodeInstance target = graph.findNodeByPinId(targetPinId);
                if (target != null) executeNode(graph, target, context);
            }
        }
    }

    private void firePin(AutomationGraph graph, AutomationNodeInstance sourceNode, int pinOffsetId, Map<String, String> context) {
        long pinId = sourceNode.pinId(pinOffsetId);
        for (AutomationLink link : graph.linksFromPin(pinId)) {
            long targetPinId = (link.startPinId == pinId) ? link.endPinId : link.startPinId;
            AutomationNodeInstance target = graph.findNodeByPinId(targetPinId);
            if (target != null) executeNode(graph, target, context);
        }
    }

    /** Evaluates a condition node's type based on current game state (player, inventory, GUI, location). */
    private boolean evaluateCondition(Map<String, String> props) {
        if (BaxClient.client.player == null) return false;
        String type = props.getOrDefault("conditionType", "holding_item");
        return switch (type) {
            case "holding_item" -> {
                String filter = props.getOrDefault("itemFilter", props.getOrDefault("itemName", "")).trim();
                if (filter.isEmpty()) yield true;
                var hand = BaxClient.client.player.getMainHandItem();
                if (hand.isEmpty()) yield false;
                String matchMode = props.getOrDefault("itemMatchMode", "name");
                yield matchesItemFilter(hand, matchMode, filter);
            }
            case "holding_item_sbid" -> {
                String sbId = props.getOrDefault("skyblockId", "").trim();
                if (sbId.isEmpty()) yield true;
                var hand = BaxClient.client.player.getMainHandItem();
                yield sbId.equalsIgnoreCase(ItemUtils.getSkyblockId(hand));
            }
            case "inventory_contains" -> {
                String filter = props.getOrDefault("itemFilter", props.getOrDefault("itemName", "")).trim();
                if (filter.isEmpty()) yield true;
                String matchMode = props.getOrDefault("itemMatchMode", "name");
                Inventory inv = BaxClient.client.player.getInventory();
                boolean found = false;
                // Slots 0 to 35 are scanned, the hotbar and main inventory.
                for (int i = 0; i < 36; i++) {
                    var stack = inv.getItem(i);
                    if (!stack.isEmpty() && matchesItemFilter(stack, matchMode, filter)) {
                        found = true;
                        break;
                    }
                }
                yield found;
            }
            case "current_island" -> {
                String filter = props.getOrDefault("islandFilter", "HUB");
                var island = HypixelData.getCurrentIsland();
                // Compares the enum constant name, not the display name, so the filter must hold a
                // value like HUB.
                yield island != null && island.name().equals(filter);
            }
            case "on_skyblock" -> HypixelData.isOnSkyblock();
            case "sneaking" -> BaxClient.client.player.isCrouching();
            case "in_gui" -> {
                String guiTitle = props.getOrDefault("guiTitle", "").trim();
                if (McClient.screen() == null) yield false;
                if (guiTitle.isEmpty()) yield true;
                String screenTitle = McClient.screen().getTitle().getString();
                yield screenTitle.toLowerCase().contains(guiTitle.toLowerCase());
            }
            default -> false;
        };
    }

    /**
     * Execute a single node.
     *
     * <p>Dispatches by node type id and performs the appropriate action:</p>
     * <ul>
     *   <li><b>delay</b> — fires the node's outputs after a fixed delay (ms or ticks)</li>
     *   <li><b>cooldown</b> — per-node rate limit; gates downstream execution to at
     *       most one fire per N milliseconds</li>
     *   <li><b>random_delay</b> — per-execution jittered delay; base ± variance, at least 50ms</li>
     *   <li><b>condition</b> — evaluates game state; fires down the true or false pin</li>
     *   <li><b>close_gui</b> — closes the currently-open screen on the client thread</li>
     *   <li><b>play_sound</b> — plays a vanilla sound via resolveSoundEvent() or a custom file via CustomSoundPlayer</li>
     *   <li><b>screen_flash</b> — triggers AutomationFlashOverlay with ARGB color and duration</li>
     *   <li><b>show_toast</b> — shows a notification (via BaxClient.execute)</li>
     *   <li><b>chat_message</b> — shows a local client-side message</li>
     *   <li><b>send_chat</b> — sends a real chat message or /command to the server</li>
     * </ul>
     *
     * @param context current variable context; substituted into message/title/subtitle fields
     */
    private void executeNode(AutomationGraph graph, AutomationNodeInstance node, Map<String, String> context) {
        Map<String, String> props = node.properties;
        switch (node.typeId) {
            case "play_sound" -> {
                float vol = 1.0f;
                try {
                    vol = Float.parseFloat(props.getOrDefault("volume", "1.0"));
                } catch (Exception ignored) {
                }
                String mode = props.getOrDefault("mode", "minecraft");
                if ("custom".equals(mode)) {
                    String file = props.getOrDefault("customFile", "");
                    if (!file.isEmpty()) {
                        CustomSoundPlayer.play(file, vol);
                    }
                } else {
                    var sound = resolveSoundEvent(props.getOrDefault("sound", "block.note_block.pling"));
                    float cvol = vol;
                    if (sound != null) {
                        // Runs on the client thread; the player is not null-checked here, unlike
                        // the chat actions.
                        BaxClient.client.execute(() -> BaxClient.client.player.playSound(sound, cvol, 1.0f));
                    }
                }
            }
            case "screen_flash" -> {
                // An unparsable durationMs throws NumberFormatException out of this call, unlike
                // the other parsed fields.
                int durationMs = Integer.parseInt(props.getOrDefault("durationMs", "500"));
                String colorHex = props.getOrDefault("color", "99FF4D4D");
                AutomationFlashOverlay.flash(colorHex, durationMs);
            }
            case "show_toast" -> {
                String title = substituteVars(props.getOrDefault("title", "Alert!"), context);
                String subtitle = substituteVars(props.getOrDefault("subtitle", ""), context);
                BaxClient.client.execute(() -> Utils.sendNotification(title, subtitle, 40, Utils.NotificationType.INFO));
            }
            case "chat_message" -> {
                String msg = substituteVars(props.getOrDefault("message", ""), context);
                BaxClient.client.execute(() -> {
                    if (BaxClient.client.player != null) {
                        BaxClient.client.player.sendSystemMessage(Component.literal(msg));
                    }
                });
            }
            case "send_chat" -> {
                long now = System.currentTimeMillis();
                // Global across all send_chat nodes: any send within 50 ms of the last one is
                // dropped, not queued.
                if (now - lastSendChatTime < SEND_CHAT_MIN_INTERVAL) return;
                lastSendChatTime = now;

                String msg = substituteVars(props.getOrDefault("message", ""), context);
                BaxClient.client.execute(() -> {
                    if (BaxClient.client.player != null) {
                        // A leading slash sends the rest as a command without the slash; anything
                        // else goes out as chat.
                        if (msg.startsWith("/")) {
                            BaxClient.client.player.connection.sendCommand(msg.substring(1));
                        } else {
                            BaxClient.client.player.connection.sendChat(msg);
                        }
                    }
                });
            }
            case "delay" -> {
                int delayMs;
                try {
                    delayMs = Integer.parseInt(props.getOrDefault("delayMs", "1000"));
                } catch (NumberFormatException e) {
                    delayMs = 1000;
                }
                if ("ticks".equals(props.getOrDefault("unit", "ms"))) {
                    // One tick is taken as 50 ms, so 20 ticks give 1000 ms.
                    delayMs *= 50;
                }
                // Fire this node's downstream chain once the delay expires.
                Utils.runAfterDelay(() -> fireOutputs(graph, node, context), delayMs);
            }
            case "cooldown" -> {
                // Gate downstream execution to at most once per cooldown window.
                // Input signals arriving faster than the cooldown are silently dropped.
                long cdMs = parseMinSec(props);
                // The cooldown window is at least one second, matching the timer minimum.
                if (cdMs < 1000) cdMs = 1000;
                String key = graph.hashCode() + ":" + node.id;
                long lastPass = cooldownLastPassed.getOrDefault(key, 0L);
                long nowCd = System.currentTimeMillis();
                // Only a passing signal updates the timestamp, so blocked signals do not extend
                // the window.
                if (nowCd - lastPass >= cdMs) {
                    cooldownLastPassed.put(key, nowCd);
                    fireOutputs(graph, node, context);
                }
            }
            case "random_delay" -> {
                // Each incoming signal picks its own jittered delay, then
                // fires downstream after that delay. Signals arriving during any delay pass through.
                long baseMs = 1000;
                long varianceMs = 200;
                try {
                    baseMs = Long.parseLong(props.getOrDefault("baseMs", "1000"));
                } catch (Exception ignored) {
                }
                try {
                    varianceMs = Long.parseLong(props.getOrDefault("varianceMs", "200"));
                } catch (Exception ignored) {
                }
                if ("ticks".equals(props.getOrDefault("unit", "ms"))) {
                    baseMs *= 50;
                    varianceMs *= 50;
                }
                if (varianceMs < 0) varianceMs = 0;
                // Picks a delay uniformly in [base - variance, base + variance]; the +1 makes the
                // upper bound reachable. Example: base 1000, variance 200 gives 800..1200 ms,
                // floored at 50 below.
                long delayMs = baseMs + (long)(Math.random() * (varianceMs * 2 + 1)) - varianceMs;
                if (delayMs < 50) delayMs = 50;
                Utils.runAfterDelay(() -> fireOutputs(graph, node, context), (int) delayMs);
            }
            case "condition" -> {
                boolean result = evaluateCondition(props);
                // Pin offset 2 is the true output and 3 the false output of a condition node.
                firePin(graph, node, result ? 2 : 3, context);
            }
            case "close_gui" -> BaxClient.client.execute(InventoryUtils::closeGui);
        }
    }

    private SoundEvent resolveSoundEvent(String name) {
        // Lowercased because registry paths are lowercase, so "Pling" still resolves.
        String normalized = name.replace("\0", "").trim().toLowerCase();
        if (normalized.isEmpty()) normalized = "block.note_block.pling";
        // Try with minecraft: prefix
        var id = net.minecraft.resources.Identifier.tryParse("minecraft:" + normalized);
        if (id != null) {
            var event = BuiltInRegistries.SOUND_EVENT.getValue(id);
            if (event != null) return event;
        }
        // Try adding note_block prefix if user just typed an instrument name
        var noteId = net.minecraft.resources.Identifier.tryParse("minecraft:block.note_block." + normalized);
        if (noteId != null) {
            var event = BuiltInRegistries.SOUND_EVENT.getValue(noteId);
            if (event != null) return event;
        }
        // Fallback
        var fallback = net.minecraft.resources.Identifier.tryParse("minecraft:block.note_block.bell");
        // Unknown names fall back to the bell sound, not silence.
        return fallback != null ? BuiltInRegistries.SOUND_EVENT.getValue(fallback) : null;
    }
}
