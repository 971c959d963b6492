/*
 * Base for chest-menu screens that replace vanilla drawing with custom content. On init it moves
 * every slot off-screen and registers itself as a listener on its own menu. After that, any change
 * to a container slot (not a player-inventory slot) clears the waiting flag and calls the
 * subclass's onInventoryChanged. Custom content is drawn only after container data has arrived.
 * Subclasses size the panel with updateBounds, may lay the player inventory back out with
 * positionPlayerInventory after that, and handle left clicks through onCustomClick. The static
 * fill helpers draw a dark, slot-grid style.
 */
package brinerix.bax.features.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

import brinerix.bax.mixin.client.SlotAccessor;
import brinerix.bax.utils.InventoryUtils;

public abstract class CustomHandledScreen extends AbstractContainerScreen<ChestMenu> implements ContainerListener {

    /**
     * Stays true until a container slot holds an item at init or a container slot changes, and
     * suppresses renderCustomContent meanwhile.
     */
    protected boolean waitingForServer = true;

    public CustomHandledScreen(ChestMenu handler, Inventory playerInventory, Component title) {
        super(handler, playerInventory, title);
    }

    @Override
    protected void init() {
        super.init();
        hideSlots();
        // init can run more than once for one screen, so removing first keeps the listener from
        // being registered twice.
        this.menu.removeSlotListener(this);
        this.menu.addSlotListener(this);

        // The container may already hold items if the server sent them before init
        boolean hasData = false;
        // Chest menus list the container slots first, rows times 9 of them, so indexes below this
        // count are the container and the rest are the player inventory.
        int containerSlots = getContainerSlotCount();
        for (int i = 0; i < containerSlots; i++) {
            if (!this.menu.getSlot(i).getItem().isEmpty()) {
                hasData = true;
                break;
            }
        }

        // If every container slot is empty, the screen keeps waiting until slotChanged reports a
        // change.
        if (hasData) {
            waitingForServer = false;
            onInventoryChanged();
        }
    }

    // Moves every slot off-screen so vanilla rendering and hit-testing ignore it
    protected void hideSlots() {
        for (Slot slot : this.menu.slots) {
            ((SlotAccessor) slot).bax$setX(-999);
            ((SlotAccessor) slot).bax$setY(-999);
        }
    }

    @Override
    public void slotChanged(AbstractContainerMenu handler, int slotId, ItemStack stack) {
        // Changes to player-inventory slots do not count as server data for the custom view.
        if (slotId >= getContainerSlotCount()) return;
        waitingForServer = false;
        onInventoryChanged();
    }

    @Override
    public void dataChanged(AbstractContainerMenu handler, int property, int value) {
    }

    @Override
    protected void containerTick() {
        // broadcastChanges compares the slots with their last synced state and notifies listeners,
        // which is what drives slotChanged on this screen.
        this.menu.broadcastChanges();
    }

    protected abstract void onInventoryChanged();

    protected abstract void renderCustomContent(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta);

    @Override
    public void extractContents(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
    }

    protected void extractVanillaContents(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        super.extractContents(context, mouseX, mouseY, delta);
    }

    protected void extractLabels(GuiGraphicsExtractor context, int mouseX, int mouseY) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        super.extractRenderState(context, mouseX, mouseY, delta);
        if (!waitingForServer) {
            renderCustomContent(context, mouseX, mouseY, delta);
        }
    }

    protected void updateBounds(int panelWidth, int panelHeight) {
        this.imageWidth = panelWidth;
        this.imageHeight = panelHeight;
        // Centres the panel, for example a 480-wide screen with a 200-wide panel gives leftPos
        // 140.
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    protected void clickSlot(int slotIndex) {
        InventoryUtils.clickSlotAt(slotIndex);
    }

    protected ItemStack getSlotStack(int slotIndex) {
        // Negative or too-large indexes give ItemStack.EMPTY instead of throwing.
        if (slotIndex >= 0 && slotIndex < this.menu.slots.size()) {
            return this.menu.getSlot(slotIndex).getItem();
        }
        return ItemStack.EMPTY;
    }

    protected int getContainerRows() {
        return this.menu.getRowCount();
    }

    protected int getContainerSlotCount() {
        return getContainerRows() * 9;
    }

    protected void positionPlayerInventory(int invScreenX, int invScreenY) {
        int containerSlots = getContainerSlotCount();
        int totalSlots = this.menu.slots.size();

        // The first 27 player slots form a 9 by 3 grid and the rest go in a hotbar row 4 px lower,
        // on an 18 px pitch with a 1 px inset. For example, playerIdx 30 gives col 3, row 3, so X
        // is invScreenX+55 and Y is invScreenY+59. Slot positions are relative to leftPos and
        // topPos, so call this after updateBounds.
        for (int i = containerSlots; i < totalSlots; i++) {
            int playerIdx = i - containerSlots;
            int col, row;

            if (playerIdx < 27) {
                col = playerIdx % 9;
                row = playerIdx / 9;
            } else {
                col = playerIdx - 27;
                row = 3;
            }

            int slotX = invScreenX + col * 18 + 1;
            int slotY = invScreenY + row * 18 + 1;

            if (playerIdx >= 27) {
                slotY += 4;
            }

            ((SlotAccessor) this.menu.slots.get(i)).bax$setX(slotX - this.leftPos);
            ((SlotAccessor) this.menu.slots.get(i)).bax$setY(slotY - this.topPos);
        }
    }

    protected void drawPlayerInventoryBackground(GuiGraphicsExtractor context, int invScreenX, int invScreenY) {
        drawPlayerInventoryBackground(context, invScreenX, invScreenY, true);
    }

    protected void drawPlayerInventoryBackground(GuiGraphicsExtractor context, int invScreenX, int invScreenY, boolean showLabel) {
        // Gives a panel 170 wide and 84 tall, or 96 with the label, starting 4 px left of and 4 px
        // plus the label height above the slot grid.
        int labelH = showLabel ? 12 : 0;
        int invW = 9 * 18 + 8;
        int invH = 3 * 18 + 4 + 18 + 8 + labelH;
        int panelX = invScreenX - 4;
        int panelY = invScreenY - 4 - labelH;

        drawVanillaPanel(context, panelX, panelY, invW, invH);

        if (showLabel) {
            context.text(this.font, "Inventory", invScreenX, panelY + 4, 0xFFE7E9EC, false);
        }

        drawSlotGrid(context, invScreenX, invScreenY, 9, 3);
        // The 3×18+4 offset matches the extra 4 px that positionPlayerInventory adds to the hotbar
        // slots.
        drawSlotGrid(context, invScreenX, invScreenY + 3 * 18 + 4, 9, 1);
    }

    protected static void drawSlotGrid(GuiGraphicsExtractor context, int x, int y, int cols, int rows) {
        int w = cols * 18;
        int h = rows * 18;
        context.fill(x, y, x + w, y + h, 0xFF212429);
        for (int c = 0; c <= cols; c++) {
            int lx = x + c * 18;
            context.fill(lx - 1, y - 1, lx + 1, y + h + 1, 0xFF16171A);
        }
        for (int r = 0; r <= rows; r++) {
            int ly = y + r * 18;
            context.fill(x - 1, ly - 1, x + w + 1, ly + 1, 0xFF16171A);
        }
    }

    protected static void drawVanillaSlot(GuiGraphicsExtractor context, int x, int y) {
        context.fill(x, y, x + 16, y + 16, 0xFF212429);
    }

    protected static void drawPanelBorder(GuiGraphicsExtractor context, int x, int y, int w, int h) {
        context.fill(x, y, x + w, y + 1, 0xFF34383F);
        context.fill(x, y + 1, x + 1, y + h, 0xFF34383F);
        context.fill(x, y + h - 1, x + w, y + h, 0xFF34383F);
        context.fill(x + w - 1, y, x + w, y + h - 1, 0xFF34383F);
    }

    protected static void drawVanillaPanel(GuiGraphicsExtractor context, int x, int y, int w, int h) {
        context.fill(x, y, x + w, y + h, 0xFF16171A);
        drawPanelBorder(context, x, y, w, h);
    }


    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        double mouseX = click.x();
        double mouseY = click.y();
        int button = click.button();

        // Only left clicks reach onCustomClick, and a true result stops vanilla slot click
        // handling.
        if (button == 0 && onCustomClick(mouseX, mouseY)) {
            return true;
        }

        return super.mouseClicked(click, doubled);
    }

    protected boolean onCustomClick(double mouseX, double mouseY) {
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent keyInput) {
        int keyCode = keyInput.key();
        // Escape closes the screen directly instead of going through vanilla key handling.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.onClose();
            return true;
        }
        return super.keyPressed(keyInput);
    }

    @Override
    public void removed() {
        super.removed();
        this.menu.removeSlotListener(this);
    }
}
