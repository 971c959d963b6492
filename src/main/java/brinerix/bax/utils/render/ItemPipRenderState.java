package brinerix.bax.utils.render;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.state.pip.PictureInPictureRenderState;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;

/**
 * A rows×cols grid of items for ItemPipRenderer, drawn into the screen rectangle (x0, y0)-(x1, y1)
 * at renderScale, under the given pose and clipped to scissorArea.
 */
public record ItemPipRenderState(ItemStack[] items, int rows, int cols, float renderScale,
                                 Matrix3x2f pose, ScreenRectangle scissorArea,
                                 int x0, int y0, int x1, int y1) implements PictureInPictureRenderState {

    /**
     * One model unit spans a whole 16-unit slot at renderScale, matching the modelScale that
     * ItemPipRenderer divides its slot offsets by.
     */
    @Override
    public float scale() {
        // renderScale 1 gives 16, so one model unit is one 16-unit slot.
        return renderScale * 16f;
    }

    @Override
    public ScreenRectangle bounds() {
        // The x0..x1, y0..y1 rectangle, cut down to scissorArea when one is given.
        return PictureInPictureRenderState.getBounds(x0, y0, x1, y1, scissorArea);
    }
}
