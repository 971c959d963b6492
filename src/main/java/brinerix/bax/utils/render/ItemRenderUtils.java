package brinerix.bax.utils.render;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;

/**
 * Draws single items through ItemPipRenderer, the way the storage screens hand their previews to
 * the GUI render state.
 */
public class ItemRenderUtils {

    /**
     * Draws the 16×16 item at (x, y) as a 1×1 grid, under the current pose and scissor. Counts and
     * other decorations are left to the caller.
     */
    public static void renderItem(GuiGraphicsExtractor context, ItemStack stack, int x, int y) {
        // The pose is copied because the state is drawn later, after the caller may have changed
        // the live pose.
        context.guiRenderState.addPicturesInPictureState(new ItemPipRenderState(
                new ItemStack[]{stack}, 1, 1, 1.0f, new Matrix3x2f(context.pose()),
                context.scissorStack.peek(), x, y, x + 16, y + 16));
    }
}
