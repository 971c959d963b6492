package brinerix.bax.features.screen.commission;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** One commission as read from an item in the Commissions menu. */
public class CommissionData {
    /**
     * Compared with equals in CommissionManager, so it must be set before the data is handed over.
     */
    public String name;
    /** The container slot the commission item sits in; clicking the card clicks this slot. */
    public int slotIndex;
    /** The item name, then its lore lines. */
    public List<Component> loreLines = new ArrayList<>();
    /**
     * Left empty when the item has no type line; notifications then use the name.
     */
    public String commissionType = "";
    public boolean completed;
    /** From 0 to 1. */
    public float progress;
    public String progressText = "";
}
