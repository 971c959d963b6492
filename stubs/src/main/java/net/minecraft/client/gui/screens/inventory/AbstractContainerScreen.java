// Stand-in for Minecraft's AbstractContainerScreen (not the real class): only what Bax calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import brinerix.bax.mixin.client.ContainerScreenAccessor;

/** A screen over a menu; implements ContainerScreenAccessor as the mixin would. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements ContainerScreenAccessor {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    public Slot bax$getHoveredSlot() {
        return hoveredSlot;
    }

    /** Centres the image on the screen. */
    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void tick() {
        containerTick();
    }

    protected void containerTick() {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        extractContents(graphics, mouseX, mouseY, delta);
    }

    /** Finds the slot under the mouse: a slot covers 16x16 at its position plus a 1 px margin. */
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        hoveredSlot = null;
        int x = mouseX - leftPos, y = mouseY - topPos;
        for (Slot slot : menu.slots) {
            if (x >= slot.x - 1 && x < slot.x + 17 && y >= slot.y - 1 && y < slot.y + 17) hoveredSlot = slot;
        }
    }
}
