package brinerix.bax.features.screen.storage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

import brinerix.bax.utils.ItemUtils;

/** Drawing and list helpers shared by the storage overlay and the storage menu. */
public final class StorageRenderUtils {

    /** Known pages split by type, each keeping the order of the list it came from. */
    public record SplitPages(List<StoragePageId> ec, List<StoragePageId> bp) {
    }

    private StorageRenderUtils() {}

    /**
     * A 1 px outline inside (x, y, w, h); the side edges skip the corner pixels the top and bottom
     * edges already drew.
     */
    public static void drawBorder(GuiGraphicsExtractor context, int x, int y, int w, int h, int color) {
        // For w = 10 and h = 4, the top and bottom rows are 10 px wide, and each side column
        // covers the 2 px between them.
        context.fill(x, y, x + w, y + 1, color);
        context.fill(x, y + h - 1, x + w, y + h, color);
        // With h below 3, the side edges are empty and only the top and bottom rows draw.
        context.fill(x, y + 1, x + 1, y + h - 1, color);
        context.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * A vertical scrollbar: the thumb covers viewportH/contentH of the track and sits at
     * scrollOffset/(contentH - viewportH) of the free track. Callers draw it only when contentH
     * exceeds viewportH.
     */
    public static void renderScrollbar(GuiGraphicsExtractor context, int x, int y, int w, int trackH,
                                       int viewportH, int contentH, float scrollOffset) {
        context.fill(x, y, x + w, y + trackH, StorageConstants.SLOT_BG);
        // Integer division rounds the thumb down. Track 100, viewport 50 and content 200 give a
        // thumb of 25.
        int thumbH = trackH * viewportH / contentH;
        // An offset briefly past either end while easing keeps the thumb inside the track.
        float progress = Math.max(0, Math.min(1, scrollOffset / (contentH - viewportH)));
        // Continuing that example, offset 75 of a free 150 gives progress 0.5, so the thumb moves
        // round(75 × 0.5) = 38 px down.
        int thumbY = y + Math.round((trackH - thumbH) * progress);
        context.fill(x, thumbY, x + w, thumbY + thumbH, StorageConstants.PANEL_BORDER);
    }

    /**
     * The item's name followed by its lore lines, as a new list the caller may add to.
     */
    public static List<Component> getItemTooltipLines(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        ItemLore lore = ItemUtils.getLore(stack);
        // An item without lore gives only its name.
        if (lore != null) lines.addAll(lore.lines());
        return lines;
    }

    /** Splits pages into ender chest pages and backpack slots. */
    public static SplitPages splitByType(List<StoragePageId> pages) {
        List<StoragePageId> ec = new ArrayList<>();
        List<StoragePageId> bp = new ArrayList<>();
        for (StoragePageId p : pages) {
            // Every page that is not an ender chest page goes to bp.
            if (p.type() == StoragePageId.Type.ENDER_CHEST) ec.add(p);
            else bp.add(p);
        }
        return new SplitPages(ec, bp);
    }
}
