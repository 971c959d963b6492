// Stand-in for Minecraft's EditBox (not the real class): only what Bax calls.
package net.minecraft.client.gui.components;

public class EditBox {
}
