package brinerix.bax.features.screen.storage;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.state.pip.PictureInPictureRenderState;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;

/**
 * A rows×cols page of storage items for StoragePreviewRenderer, drawn into the screen rectangle
 * (x0, y0)-(x1, y1) at previewScale, under the given pose and clipped to scissorArea.
 */
public record StoragePreviewRenderState(ItemStack[] items, int rows, int cols, float previewScale,
                                        Matrix3x2f pose, ScreenRectangle scissorArea,
                                        int x0, int y0, int x1, int y1) implements PictureInPictureRenderState {

    /**
     * One model unit spans a whole 16-unit slot at previewScale, matching the modelScale that
     * StoragePreviewRenderer divides its slot offsets by.
     */
    @Override
    public float scale() {
        // For example, previewScale 0.5 gives a scale of 8.
        return previewScale * 16f;
    }

    @Override
    public ScreenRectangle bounds() {
        // The rectangle (x0, y0)-(x1, y1), limited by scissorArea.
        return PictureInPictureRenderState.getBounds(x0, y0, x1, y1, scissorArea);
    }
}
