/*
 * Replaces a chest menu of commission items with a drawn panel. Each inventory change rescans the
 * container slots and sorts items into three nav buttons (close, milestones, filter), filler panes
 * and commissions, parsing each commission's lore into a name, type and progress value. Accepted
 * scans are handed to CommissionManager, which is also notified when the screen opens and closes.
 * Rendering lays out a header, one card per commission with a progress bar, and a centered footer
 * of the nav buttons that were found, and picks a hovered tooltip in the same frame. Click
 * handling recomputes the same geometry to map a click back to a slot, so render and click code
 * must change together.
 */
package brinerix.bax.features.screen.commission;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

import brinerix.bax.BaxClient;
import brinerix.bax.features.mining.CommissionManager;
import brinerix.bax.features.screen.CustomHandledScreen;
import brinerix.bax.utils.ItemUtils;
import brinerix.bax.utils.StringUtils;

public class CommissionScreen extends CustomHandledScreen {

    /**
     * Matches the first "current/total" pair in a line and allows thousands separators such as
     * "1,250/2,000"; the commas are stripped before parsing.
     */
    private static final Pattern PROGRESS_FRACTION = Pattern.compile("([\\d,]+)/([\\d,]+)");
    /**
     * The character class also accepts strings like "1.2.3"; their parse failure is caught and
     * ignored below.
     */
    private static final Pattern PROGRESS_PERCENT = Pattern.compile("([\\d.]+)%");

    //Colors
    private static final int PANEL_BG = 0xFF18181F;
    private static final int PANEL_BORDER = 0xFF2A2A35;
    private static final int HEADER_BG = 0xFF1E1E28;
    private static final int CARD_BG = 0xFF1E1E28;
    private static final int CARD_HOVER = 0xFF262633;
    private static final int CARD_BORDER = 0xFF2A2A35;
    private static final int CARD_COMPLETED_BG = 0xFF1A2518;
    private static final int CARD_COMPLETED_HOVER = 0xFF223020;
    private static final int CARD_COMPLETED_BORDER = 0xFF2D4A25;
    private static final int BAR_BG = 0xFF0D0D14;
    private static final int BAR_FILL = 0xFF3B7DD8;
    private static final int BAR_COMPLETE = 0xFF3D8C40;
    private static final int TEXT_PRIMARY = 0xFFE0E0E0;
    private static final int TEXT_SECONDARY = 0xFF8A8A96;
    private static final int TEXT_COMPLETED = 0xFF5CB85C;
    private static final int TEXT_TITLE = 0xFFCCCCDD;
    private static final int NAV_BG = 0xFF1E1E28;
    private static final int NAV_HOVER = 0xFF2A2A38;
    private static final int NAV_BORDER = 0xFF2A2A35;
    private static final int NAV_TEXT = 0xFF9A9AAA;
    /**
     * Alpha byte 0xF0 leaves the tooltip slightly translucent, unlike every other color here,
     * which uses 0xFF.
     */
    private static final int TOOLTIP_BG = 0xF0181820;
    private static final int TOOLTIP_BORDER = 0xFF3A3A48;

    //Dimensions
    private static final int PANEL_W = 280;
    private static final int PANEL_PAD = 10;
    private static final int HEADER_H = 28;
    /**
     * Card, gap, header and footer sizes feed updatePanelBounds, renderCustomContent and
     * onCustomClick alike, so changing one shifts panel size, drawing and hit testing together.
     */
    private static final int CARD_H = 38;
    private static final int CARD_GAP = 3;
    private static final int BAR_H = 4;
    private static final int NAV_H = 22;
    private static final int NAV_GAP = 4;
    private static final int FOOTER_H = 34;

    /**
     * Replaced wholesale, in slot order, only when a scan finds at least layoutCardCount
     * commissions.
     */
    private final List<CommissionData> commissions = new ArrayList<>();  // All commissions from gui
    /**
     * Never decreases while the screen is open: updatePanelBounds raises it to the largest
     * committed list size, and onInventoryChanged rejects scans with fewer commissions than this.
     */
    private int layoutCardCount = 0;  // Count of commissions used for layout

    /**
     * These indices address navSlots, navLabels and navLore, and their order is also the
     * left-to-right order of the footer buttons.
     */
    private static final int NAV_CLOSE = 0; //Close
    private static final int NAV_MILESTONES = 1; //Milestones
    private static final int NAV_FILTER = 2; //Filter
    /**
     * -1 means the button was absent from the last scan; render and click code skip such buttons
     * entirely.
     */
    private final int[] navSlots = {-1, -1, -1};  // Nav button slots
    private final String[] navLabels = {"Close", "Milestones", "Filter"};  // Nav button labels (default if not found)
    private final List<List<Component>> navLore = new ArrayList<>(); //Nav Lore

    private int hoveredCard = -1; //Index of the hovered card
    private int hoveredNav = -1; //Index of the hovered nav button
    private List<Component> activeTooltip = null; //Lore shown as tooltip
    /**
     * Written by computeTooltipBounds and read by extractTooltip in the same frame; width and
     * height are zeroed when no tooltip shows.
     */
    private int tooltipX, tooltipY, tooltipW, tooltipH; //For tooltip positioning etc

    public CommissionScreen(ChestMenu handler, Inventory playerInv, Component title) {
        super(handler, playerInv, title);
        // navLore must hold three lists before the first inventory change, because
        // onInventoryChanged clears and refills each one by index rather than adding.
        navLore.add(new ArrayList<>());
        navLore.add(new ArrayList<>());
        navLore.add(new ArrayList<>());
    }

    @Override
    protected void init() {
        super.init();
        // Base setup runs first, then CommissionManager is told the GUI is open; removed sends the
        // matching close notice.
        CommissionManager.onGuiOpened();
    }

    @Override
    protected void onInventoryChanged() {
        // Parse everything into temporaries first and only commit afterwards,
        // so a snapshot with fewer commissions than already known can be rejected.
        List<CommissionData> parsed = new ArrayList<>();
        // Fresh defaults for each scan, so a button missing from this snapshot falls back to slot
        // -1 and its default label.
        int[] newNavSlots = {-1, -1, -1};
        String[] newNavLabels = {"Close", "Milestones", "Filter"};
        List<List<Component>> newNavLore = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

        int slotCount = getContainerSlotCount();
        for (int i = 0; i < slotCount; i++) {
            ItemStack stack = getSlotStack(i);
            if (stack.isEmpty()) continue;
            // Color codes are stripped and whitespace trimmed so the checks below compare plain
            // text.
            String name = StringUtils.noColorCodes(stack.getHoverName().getString()).trim();

            // Order matters: the close, milestone and filter checks run before the filler and
            // commission checks, so any item whose plain name contains those words becomes a nav
            // button. When several slots match one button, the later slot wins. A barrier with an
            // empty name keeps the label Close.
            if (stack.getItem() == Items.BARRIER || name.equalsIgnoreCase("Close")) {
                newNavSlots[NAV_CLOSE] = i;
                newNavLabels[NAV_CLOSE] = name.isEmpty() ? "Close" : name;
                collectLore(stack, newNavLore.get(NAV_CLOSE));
                continue;
            }

            if (name.toLowerCase().contains("milestone")) {
                newNavSlots[NAV_MILESTONES] = i;
                newNavLabels[NAV_MILESTONES] = name;
                collectLore(stack, newNavLore.get(NAV_MILESTONES));
                continue;
            }

            if (name.toLowerCase().contains("filter") || name.toLowerCase().contains("type")) {
                newNavSlots[NAV_FILTER] = i;
                newNavLabels[NAV_FILTER] = name;
                collectLore(stack, newNavLore.get(NAV_FILTER));
                continue;
            }

            // Only the five listed pane colors are skipped, compared by item alone; any other item
            // with a non-empty name becomes a commission.
            if (isFillerItem(stack)) continue;

            // parseCommission returns null only for an empty name, so such items are dropped.
            CommissionData data = parseCommission(stack, i);
            if (data != null) parsed.add(data);
        }

        // Fewer commissions than already known: update only the nav buttons
        // and keep the current commission list.
        if (parsed.size() < layoutCardCount) {
            // Nav state is still refreshed, but the commission list, CommissionManager and panel
            // bounds stay as they were. Example: with layoutCardCount 4, a scan seeing 3
            // commissions changes no cards, while 4 or more are committed.
            System.arraycopy(newNavSlots, 0, navSlots, 0, 3);
            System.arraycopy(newNavLabels, 0, navLabels, 0, 3);
            for (int i = 0; i < 3; i++) {
                navLore.get(i).clear();
                navLore.get(i).addAll(newNavLore.get(i));
            }
            return;
        }

        commissions.clear();
        commissions.addAll(parsed);
        System.arraycopy(newNavSlots, 0, navSlots, 0, 3);
        System.arraycopy(newNavLabels, 0, navLabels, 0, 3);
        for (int i = 0; i < 3; i++) {
            navLore.get(i).clear();
            navLore.get(i).addAll(newNavLore.get(i));
        }

        // Only accepted scans reach the manager, and the panel size is recomputed after the new
        // list is in place.
        CommissionManager.updateFromGui(commissions);
        updatePanelBounds();
    }

    @Override
    public void removed() {
        super.removed();
        CommissionManager.onGuiClosed();
    }

    private void updatePanelBounds() {
        // Never shrink the layout height based on commission count — it stays
        // at the maximum ever seen so transient empty reads can't collapse the panel.
        layoutCardCount = Math.max(layoutCardCount, commissions.size());
        // With no commissions one card's height is still reserved, which leaves room for the "No
        // commissions found" text.
        int cardCount = Math.max(layoutCardCount, 1);
        // The gap after the last card is subtracted. Example: 4 cards give 28 + 4*41 - 3 + 10 + 34
        // = 233, passed as 253; 0 cards give 110, passed as 130.
        int contentH = HEADER_H + cardCount * (CARD_H + CARD_GAP) - CARD_GAP + PANEL_PAD + FOOTER_H;
        updateBounds(PANEL_W, contentH + 20);
    }

    private void collectLore(ItemStack stack, List<Component> target) {
        // Clearing first keeps repeated calls on the same list from piling up lines; the item name
        // goes ahead of its lore, as commission tooltips do.
        target.clear();
        target.add(stack.getHoverName());
        ItemLore lore = ItemUtils.getLore(stack);
        if (lore != null) target.addAll(lore.lines());
    }

    private boolean isFillerItem(ItemStack stack) {
        return stack.getItem() == Items.STAINED_GLASS_PANE.black()
            || stack.getItem() == Items.STAINED_GLASS_PANE.gray()
            || stack.getItem() == Items.STAINED_GLASS_PANE.red()
            || stack.getItem() == Items.STAINED_GLASS_PANE.white()
            || stack.getItem() == Items.STAINED_GLASS_PANE.lightGray();
    }

    private CommissionData parseCommission(ItemStack stack, int slotIndex) {
        String name = StringUtils.noColorCodes(stack.getHoverName().getString()).trim();
        if (name.isEmpty()) return null;

        CommissionData data = new CommissionData();
        data.name = name;
        data.slotIndex = slotIndex;
        // The name is added ahead of the lore lines, and getFilteredLore starts its scan at index
        // 1 on this basis.
        data.loreLines.add(stack.getHoverName());

        //Loop through item hovers for progress etc
        ItemLore lore = ItemUtils.getLore(stack);
        if (lore != null) {
            // The type is the first non-blank line after the first blank one. Example: lines "Tier
            // I", "", "Mithril Miner", "Progress: 40%" give type "Mithril Miner"; the blank line
            // that sets the flag is never a candidate.
            boolean foundFirstBlank = false;
            for (int lineIndex = 0; lineIndex < lore.lines().size(); lineIndex++) { //We iterate over the lines so we can assign the correct commission type
                Component line = lore.lines().get(lineIndex);
                data.loreLines.add(line);
                String cleanLine = StringUtils.noColorCodes(line.getString()).trim();

                //Commission type after first blank
                if (!foundFirstBlank && cleanLine.isEmpty()) foundFirstBlank = true;
                else if (foundFirstBlank && data.commissionType.isEmpty() && !cleanLine.isEmpty()) {
                    data.commissionType = cleanLine;
                }

                // Completed marker
                if (cleanLine.contains("COMPLETED")) {
                    data.completed = true;
                    data.progress = 1.0f;
                    data.progressText = "DONE";
                }

                // Progress
                if (!data.completed) {
                    // Each uncompleted line with a fraction, or failing that a percentage,
                    // overwrites progress, so the last matching line wins.
                    Matcher fractionMatcher = PROGRESS_FRACTION.matcher(cleanLine);
                    if (fractionMatcher.find()) {
                        try {
                            float current = Float.parseFloat(fractionMatcher.group(1).replace(",", ""));
                            float total = Float.parseFloat(fractionMatcher.group(2).replace(",", ""));
                            // A zero total leaves progress untouched instead of dividing by zero.
                            // Example: "1,250/2,000" gives 1250/2000 = 0.625 with text
                            // "1,250/2,000"; "150/100" is capped at 1.0.
                            if (total > 0) {
                                data.progress = Math.min(current / total, 1.0f);
                                data.progressText = fractionMatcher.group(1) + "/" + fractionMatcher.group(2);
                            }
                        } catch (NumberFormatException ignored) {}
                    } else {
                        Matcher percentMatcher = PROGRESS_PERCENT.matcher(cleanLine);
                        if (percentMatcher.find()) {
                            try {
                                // Example: "45.5%" gives 0.455 with text "45.5%"; values above 100
                                // are capped at 1.0.
                                float pct = Float.parseFloat(percentMatcher.group(1));
                                data.progress = Math.min(pct / 100f, 1.0f);
                                data.progressText = percentMatcher.group(1) + "%";
                            } catch (NumberFormatException ignored) {}
                        }
                    }
                }
            }
        }

        return data;
    }

    //Rendering

    @Override
    protected void renderCustomContent(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        // onCustomClick reads the same four base-screen values, so both agree on where the panel
        // sits.
        int pw = imageWidth;
        int ph = imageHeight;
        int px = leftPos;
        int py = topPos;

        //Background
        context.fill(px, py, px + pw, py + ph, PANEL_BG);
        drawBorder(context, px, py, pw, ph, PANEL_BORDER);

        //Header
        context.fill(px + 1, py + 1, px + pw - 1, py + HEADER_H, HEADER_BG);
        String title = "Commissions";
        int titleW = font.width(title);
        // Centers the title in the header rows below the top border; the 1-pixel line drawn next
        // separates header from cards.
        context.text(font, title, px + (pw - titleW) / 2, py + 1 + (HEADER_H - 1 - font.lineHeight) / 2, TEXT_TITLE, false);
        context.fill(px + 1, py + HEADER_H, px + pw - 1, py + HEADER_H + 1, PANEL_BORDER);

        //Reset hover state
        hoveredCard = -1;
        hoveredNav = -1;
        activeTooltip = null;

        //Commission cards
        int cy = py + HEADER_H + 1 + PANEL_PAD;
        int cardW = pw - PANEL_PAD * 2;

        if (commissions.isEmpty()) {
            context.text(font, "No commissions found", px + PANEL_PAD, cy + 10, TEXT_SECONDARY, false);
        }

        for (int cardIndex = 0; cardIndex < commissions.size(); cardIndex++) {
            CommissionData data = commissions.get(cardIndex);
            int cx = px + PANEL_PAD;
            // Same bounds as the card test in onCustomClick, so what highlights is what clicks.
            boolean hovered = mouseX >= cx && mouseX < cx + cardW && mouseY >= cy && mouseY < cy + CARD_H;
            if (hovered) hoveredCard = cardIndex;

            //Card background
            int cardBg, cardBorder;
            if (data.completed) {
                cardBg = hovered ? CARD_COMPLETED_HOVER : CARD_COMPLETED_BG;
                cardBorder = CARD_COMPLETED_BORDER;
            } else {
                cardBg = hovered ? CARD_HOVER : CARD_BG;
                cardBorder = CARD_BORDER;
            }
            context.fill(cx, cy, cx + cardW, cy + CARD_H, cardBg);
            drawBorder(context, cx, cy, cardW, CARD_H, cardBorder);

            //Commission type name
            String displayName = data.commissionType.isEmpty() ? data.name : data.commissionType;
            int nameColor = data.completed ? TEXT_COMPLETED : TEXT_PRIMARY;
            context.text(font, displayName, cx + 8, cy + 5, nameColor, false);

            //Progress text
            String progressStr;
            int progressColor;
            if (data.completed) {
                progressStr = "COMPLETED";
                progressColor = TEXT_COMPLETED;
            } else {
                // With no parsed text the numeric progress shows to one decimal, e.g. 0.3 shows as
                // "30.0%".
                progressStr = data.progressText.isEmpty()
                    ? String.format("%.1f%%", data.progress * 100)
                    : data.progressText;
                progressColor = TEXT_SECONDARY;
            }
            int progressW = font.width(progressStr);
            context.text(font, progressStr, cx + cardW - progressW - 8, cy + 5, progressColor, false);

            int barX = cx + 8;
            int barY = cy + CARD_H - BAR_H - 8;
            int barW = cardW - 16;
            context.fill(barX, barY, barX + barW, barY + BAR_H, BAR_BG);
            // The cast truncates, so very small progress draws no fill. Example: bar width 244 and
            // progress 0.625 give 152 pixels.
            int fillW = (int)(barW * data.progress);
            if (fillW > 0) {
                context.fill(barX, barY, barX + fillW, barY + BAR_H,
                    data.completed ? BAR_COMPLETE : BAR_FILL);
            }

            //Tooltip
            if (hovered && !data.loreLines.isEmpty()) {
                // The config flag picks the trimmed lore from getFilteredLore over the full list.
                if (BaxClient.config.mining.commissions.hideTooltipBloat) {
                    activeTooltip = getFilteredLore(data);
                } else {
                    activeTooltip = data.loreLines;
                }
            }

            cy += CARD_H + CARD_GAP;
        }

        //Footer + Navbar
        int footerY = py + ph - FOOTER_H;
        context.fill(px + 1, footerY, px + pw - 1, footerY + 1, PANEL_BORDER);
        int navY = footerY + 6;

        //Measure total width of visible nav buttons for centering
        int btnCount = 0, totalNavW = 0;
        int[] navWidths = new int[3];
        for (int navIndex = 0; navIndex < 3; navIndex++) {
            if (navSlots[navIndex] >= 0) {
                // Each button is its label width plus 16, with gaps only between visible buttons.
                // Example: widths 40, 70 and 50 total 160 plus 2*4 = 168, starting at px + 56 in a
                // 280 panel.
                navWidths[navIndex] = font.width(navLabels[navIndex]) + 16;
                totalNavW += navWidths[navIndex];
                btnCount++;
            }
        }
        if (btnCount > 1) totalNavW += (btnCount - 1) * NAV_GAP;

        if (btnCount > 0) {
            int nx = px + (pw - totalNavW) / 2;
            for (int navIndex = 0; navIndex < 3; navIndex++) {
                if (navSlots[navIndex] < 0) continue;
                int bw = navWidths[navIndex];
                boolean navHover = mouseX >= nx && mouseX < nx + bw
                    && mouseY >= navY && mouseY < navY + NAV_H;
                if (navHover) hoveredNav = navIndex;

                context.fill(nx, navY, nx + bw, navY + NAV_H,
                    navHover ? NAV_HOVER : NAV_BG);
                drawBorder(context, nx, navY, bw, NAV_H, NAV_BORDER);
                int labelW = font.width(navLabels[navIndex]);
                context.text(font, navLabels[navIndex],
                    nx + (bw - labelW) / 2,
                    navY + (NAV_H - font.lineHeight) / 2,
                    navHover ? TEXT_PRIMARY : NAV_TEXT, false);

                // Checked after the cards, so a hovered button's lore becomes the tooltip.
                if (navHover && !navLore.get(navIndex).isEmpty()) {
                    activeTooltip = navLore.get(navIndex);
                }
                nx += bw + NAV_GAP;
            }
        }

        //Tooltip
        if (activeTooltip != null) {
            // The tooltip starts 12 right and 4 up from the cursor before clamping, and is drawn
            // last so it covers the panel.
            computeTooltipBounds(font, activeTooltip, mouseX + 12, mouseY - 4);
            extractTooltip(context, font, activeTooltip);
        } else {
            tooltipW = 0;
            tooltipH = 0;
        }
    }

    /**
     * Starts at 1 to skip the name line. Returns a view of the lines after the first blank one;
     * when that blank is the last line, or there is no blank, the full list is returned.
     */
    private List<Component> getFilteredLore(CommissionData data) {
        //Skip everything up to and including the first blank lore line
        for (int i = 1; i < data.loreLines.size(); i++) {
            if (StringUtils.noColorCodes(data.loreLines.get(i).getString()).trim().isEmpty()) {
                return (i + 1 < data.loreLines.size())
                    ? data.loreLines.subList(i + 1, data.loreLines.size())
                    : data.loreLines;
            }
        }
        return data.loreLines;
    }

    private void computeTooltipBounds(Font font, List<Component> lines, int rawX, int rawY) {
        final int pad = 6;
        final int lineH = font.lineHeight + 2;
        int maxW = 0;
        for (Component line : lines) {
            int w = font.width(line);
            if (w > maxW) maxW = w;
        }
        tooltipW = maxW + pad * 2;
        // Line pitch is lineHeight + 2, and the last line's 2-pixel spacing is dropped. Example:
        // lineHeight 9 and 5 lines give 5*11 + 12 - 2 = 65.
        tooltipH = lines.size() * lineH + pad * 2 - 2;
        tooltipX = rawX;
        tooltipY = rawY;
        // The right and bottom clamps keep a 4-pixel screen margin and run first; the left and top
        // clamps run after, so they win when the tooltip is larger than the screen.
        if (tooltipX + tooltipW > width - 4) tooltipX = width - 4 - tooltipW;
        if (tooltipY + tooltipH > height - 4) tooltipY = height - 4 - tooltipH;
        if (tooltipX < 4) tooltipX = 4;
        if (tooltipY < 4) tooltipY = 4;
    }

    private void extractTooltip(GuiGraphicsExtractor context, Font font, List<Component> lines) {
        final int pad = 6;
        final int lineH = font.lineHeight + 2;
        // Relies on computeTooltipBounds having set the tooltip fields earlier in the same frame.
        context.fill(tooltipX, tooltipY, tooltipX + tooltipW, tooltipY + tooltipH, TOOLTIP_BG);
        drawBorder(context, tooltipX, tooltipY, tooltipW, tooltipH, TOOLTIP_BORDER);
        int textY = tooltipY + pad;
        for (Component line : lines) {
            context.text(font, line, tooltipX + pad, textY, 0xFFFFFFFF, false);
            textY += lineH;
        }
    }

    private static void drawBorder(GuiGraphicsExtractor context, int x, int y, int w, int h, int color) {
        // Top and bottom rows span the full width, and the side columns skip the corner pixels, so
        // each border pixel is filled once.
        context.fill(x, y, x + w, y + 1, color);
        context.fill(x, y + h - 1, x + w, y + h, color);
        context.fill(x, y + 1, x + 1, y + h - 1, color);
        context.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    //Click handling

    @Override
    protected boolean onCustomClick(double mouseX, double mouseY) {
        // Geometry must match renderCustomContent exactly; cards are tested first, then nav
        // buttons.
        int pw = imageWidth;
        int ph = imageHeight;
        int px = leftPos;
        int py = topPos;

        //Commission click
        int cardW = pw - PANEL_PAD * 2;
        int cy = py + HEADER_H + 1 + PANEL_PAD;
        for (int i = 0; i < commissions.size(); i++) {
            int cx = px + PANEL_PAD;
            if (mouseX >= cx && mouseX < cx + cardW && mouseY >= cy && mouseY < cy + CARD_H) {
                // A card click is forwarded to the container slot the commission was parsed from.
                clickSlot(commissions.get(i).slotIndex);
                return true;
            }
            cy += CARD_H + CARD_GAP;
        }

        //Nav click
        int footerY = py + ph - FOOTER_H;
        int navY = footerY + 6;
        // Same width measuring and centering as the footer drawing, so the hit areas line up with
        // the drawn buttons.
        int btnCount = 0, totalNavW = 0;
        int[] navWidths = new int[3];
        for (int i = 0; i < 3; i++) {
            if (navSlots[i] >= 0) {
                navWidths[i] = font.width(navLabels[i]) + 16;
                totalNavW += navWidths[i];
                btnCount++;
            }
        }
        if (btnCount > 1) totalNavW += (btnCount - 1) * NAV_GAP;
        if (btnCount > 0) {
            int nx = px + (pw - totalNavW) / 2;
            for (int i = 0; i < 3; i++) {
                if (navSlots[i] < 0) continue;
                int bw = navWidths[i];
                if (mouseX >= nx && mouseX < nx + bw && mouseY >= navY && mouseY < navY + NAV_H) {

                    // Close goes through the screen's own close path rather than clicking the
                    // barrier slot; the other buttons click the slot they were found in.
                    if (i == NAV_CLOSE) onClose();
                    else clickSlot(navSlots[i]);
                    return true;
                }
                nx += bw + NAV_GAP;
            }
        }
        // Reached only when the click hits no card and no visible nav button.
        return false;
    }
}
