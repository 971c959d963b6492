/*
 * Highlights armor-stand corpses in the mineshaft by the helmet each wears, drawing an outline
 * and, if enabled, a tracer in a per-type colour read from config on every frame. Each render pass
 * walks the rendered entities and classifies armor stands with getCorpseType. It skips invisible
 * stands and, when hideOpened is set, those whose entity id is in openedCorpses. onEntityInteract
 * adds a corpse to that set when the player clicks it and can open it, and onIslandChange empties
 * the set so ids from an earlier island are not kept.
 */
package brinerix.bax.features.mining;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;

import brinerix.bax.BaxClient;
import brinerix.bax.data.Island;
import brinerix.bax.event.HandleEvent;
import brinerix.bax.event.types.EntityInteractEvent;
import brinerix.bax.event.types.IslandChangeEvent;
import brinerix.bax.event.types.WorldRenderEvent;
import brinerix.bax.module.BaxModule;
import brinerix.bax.utils.ItemUtils;
import brinerix.bax.utils.StringUtils;

@BaxModule("Corpse Highlight")
public class CorpseHighlight {

    private static final Minecraft client = Minecraft.getInstance();

    /**
     * NONE marks any armor stand that is not a corpse, and every caller skips it.
     */
    private enum CorpseType {
        LAPIS, TUNGSTEN, UMBER, VANGUARD, NONE
    }

    /**
     * Classifies by the helmet's hover name with colour codes stripped, so the text must match
     * exactly. An empty head slot or any other name gives NONE; for example, a stand wearing
     * "Mineral Helmet" yields TUNGSTEN.
     */
    private static CorpseType getCorpseType(ArmorStand stand) {
        ItemStack helmet = stand.getItemBySlot(EquipmentSlot.HEAD);
        if (!helmet.isEmpty()) {
            String name = StringUtils.noColorCodes(helmet.getHoverName().getString());
            return switch (name) {
                case "Lapis Armor Helmet" -> CorpseType.LAPIS;
                case "Mineral Helmet" -> CorpseType.TUNGSTEN;
                case "Yog Helmet" -> CorpseType.UMBER;
                case "Vanguard Helmet" -> CorpseType.VANGUARD;
                default -> CorpseType.NONE;
            };
        }
        return CorpseType.NONE;
    }

    /**
     * Maps the type to a key item id, then scans every inventory slot for a non-empty stack whose
     * SkyBlock id equals it. LAPIS and NONE map to the empty id. With no player, no key counts as
     * held.
     */
    private static boolean hasKeyForCorpse(CorpseType type) {
        String id = switch (type) {
            case TUNGSTEN -> "TUNGSTEN_KEY";
            case UMBER -> "UMBER_KEY";
            case VANGUARD -> "SKELETON_KEY";
            default -> "";
        };

        // corpses without a key requirement can always be opened
        if (id.isEmpty()) return true;
        if (client.player == null) return false;

        var inv = client.player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && ItemUtils.getSkyblockId(stack).equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forces the alpha byte to full, so a config colour stored as plain RGB such as 0x3366FF
     * becomes 0xFF3366FF. NONE falls back to opaque white.
     */
    private static int getColor(CorpseType type) {
        var cfg = BaxClient.config.mining.corpseHighlight;
        return switch (type) {
            case LAPIS -> cfg.lapisColor | 0xFF000000;
            case TUNGSTEN -> cfg.tungstenColor | 0xFF000000;
            case UMBER -> cfg.umberColor | 0xFF000000;
            case VANGUARD -> cfg.vanguardColor | 0xFF000000;
            default -> 0xFFFFFFFF;
        };
    }

    @HandleEvent(onlyOnIsland = Island.MINESHAFT)
    public void onWorldRender(WorldRenderEvent event) {
        var cfg = BaxClient.config.mining.corpseHighlight;

        if (!cfg.enabled) return;
        if (client.player == null || client.level == null) return;

        var r = event.getRenderer();

        // Both draw calls get this flag as their xray argument and share a fixed thin line
        // half-width.
        boolean xray = true;

        float lineHW = 0.01f;

        for (Entity entity : client.level.entitiesForRendering()) {
            if (entity instanceof ArmorStand stand) {
                if (stand.isInvisible()) continue;
                // Config is re-read every frame, so turning hideOpened off shows recorded corpses
                // again at once without clearing the set.
                if (cfg.hideOpened && openedCorpses.contains(stand.getId())) continue;

                CorpseType type = getCorpseType(stand);
                if (type == CorpseType.NONE) continue;

                int color = getColor(type);

                r.drawEntityESP(stand, color, xray, lineHW);

                if (cfg.showTracers) {
                    r.drawEntityTracer(stand, color, xray, lineHW);
                }
            }
        }
    }

    /**
     * Entity ids of corpses the player clicked while able to open them. It is only filled while
     * both enabled and hideOpened are on.
     */
    private final Set<Integer> openedCorpses = new HashSet<>();

    @HandleEvent(onlyOnIsland = Island.MINESHAFT)
    public void onEntityInteract(EntityInteractEvent event) {
        var cfg = BaxClient.config.mining.corpseHighlight;
        if (!cfg.enabled || !cfg.hideOpened) return;

        if (!(event.getEntity() instanceof ArmorStand stand)) return;

        CorpseType type = getCorpseType(stand);
        if (type == CorpseType.NONE) return;

        // Clicks made without the matching key are not recorded, so such a corpse stays
        // highlighted.
        if (!hasKeyForCorpse(type)) return;

        openedCorpses.add(stand.getId());
    }

    /**
     * No island filter here, so the set is also cleared when leaving the mineshaft, not only on
     * entering it.
     */
    @HandleEvent
    public void onIslandChange(IslandChangeEvent event) {
        openedCorpses.clear();
    }
}
