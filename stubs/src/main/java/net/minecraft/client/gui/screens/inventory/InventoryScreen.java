// Stand-in for Minecraft's InventoryScreen (not the real class): only what Bax calls.
package net.minecraft.client.gui.screens.inventory;

import brinerix.bax.mixin.client.InventoryScreenInvoker;

/** Implements InventoryScreenInvoker as the mixin would. */
public class InventoryScreen implements InventoryScreenInvoker {
}
