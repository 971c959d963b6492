/*
 * Renders an array of item stacks into an off-screen picture-in-picture texture as a grid of
 * 16-unit cells, filled row by row. renderToTexture resolves each stack into a pooled
 * ItemStackRenderState, flips the pose's Y and Z axes, then calls renderPass twice: first for
 * items that use block light with 3D item lighting, then for the rest with flat lighting. After
 * each pass the deferred submissions are drawn. Item centres are rounded to whole texture pixels
 * so the cells stay sharp at any GUI scale.
 */
package brinerix.bax.utils.render;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import brinerix.bax.utils.McClient;

/**
 * PictureInPictureRenderer for item grids.
 * Renders items from an array into a rows×cols grid.
 */
public class ItemPipRenderer extends PictureInPictureRenderer<ItemPipRenderState> {
    /**
     * Side of one grid cell in GUI units; it also sets modelScale, the size of one cell in texture
     * pixels.
     */
    private static final int ITEM_SIZE = 16;

    // Reusable render states to avoid allocation every frame
    private final List<ItemStackRenderState> renderStatePool = new ArrayList<>();

    @Override
    public Class<ItemPipRenderState> getRenderStateClass() {
        return ItemPipRenderState.class;
    }

    @Override
    protected String getTextureLabel() {
        return "bax_item_pip";
    }

    @Override
    protected void renderToTexture(ItemPipRenderState state, PoseStack matrices, SubmitNodeCollector collector) {
        Minecraft client = McClient.mc();
        // Nothing is drawn without a player, since item models are resolved against it.
        if (McClient.player() == null) return;

        int hudWidth = state.cols() * ITEM_SIZE;
        int hudHeight = state.rows() * ITEM_SIZE;
        float scale = state.renderScale();

        // pps is texture pixels per GUI unit, and the centre is half the texture's pixel size with
        // the GUI size rounded first. Example: 9 columns, renderScale 1 and GUI scale 2 give
        // hudWidth 144, pps 2, texCenterX 144 and modelScale 32.
        float pps = (float) McClient.guiScale() * scale;
        float texCenterX = (float) (Math.round(hudWidth * scale) * McClient.guiScale() / 2.0);
        float texCenterY = (float) (Math.round(hudHeight * scale) * McClient.guiScale() / 2.0);
        float modelScale = pps * ITEM_SIZE;

        ItemStack[] items = state.items();
        // Items beyond rows×cols are ignored; if there are fewer items, the remaining cells stay
        // blank.
        int totalSlots = Math.min(items.length, state.rows() * state.cols());

        ensurePoolSize(totalSlots);

        for (int i = 0; i < totalSlots; i++) {
            ItemStackRenderState rs = renderStatePool.get(i);
            // Clearing matters because states are reused: a slot whose stack is now null or empty
            // stays empty and renderPass skips it, instead of showing last frame's item.
            rs.clear();
            if (items[i] != null && !items[i].isEmpty()) {
                client.getItemModelResolver().updateForLiving(
                        rs, items[i], ItemDisplayContext.GUI, client.player);
            }
        }

        matrices.scale(1.0f, -1.0f, -1.0f);

        Lighting lighting = client.gameRenderer.lighting();
        renderPass(state, matrices, lighting, collector, pps, texCenterX, texCenterY,
                modelScale, totalSlots, true);
        renderPass(state, matrices, lighting, collector, pps, texCenterX, texCenterY,
                modelScale, totalSlots, false);
    }

    private void renderPass(ItemPipRenderState state, PoseStack matrices,
                            Lighting lighting,
                            SubmitNodeCollector collector, float pps, float texCenterX, float texCenterY,
                            float modelScale, int totalSlots, boolean blockLight) {
        lighting.setupFor(blockLight
                ? Lighting.Entry.ITEMS_3D
                : Lighting.Entry.ITEMS_FLAT);

        for (int i = 0; i < totalSlots; i++) {
            ItemStackRenderState rs = renderStatePool.get(i);
            // Each filled slot is drawn in only one of the two passes, the one matching its
            // usesBlockLight.
            if (rs.isEmpty() || rs.usesBlockLight() != blockLight) continue;

            // Slots fill left to right, then down; with 9 columns, slot 10 is column 1, row 1.
            int col = i % state.cols();
            int row = i / state.cols();

            int slotX = col * ITEM_SIZE;
            int slotY = row * ITEM_SIZE;

            float itemCenterX = slotX + ITEM_SIZE / 2.0f;
            float itemCenterY = slotY + ITEM_SIZE / 2.0f;

            // Offsets are measured from the texture centre in cell-size units, with Y reversed for
            // the flipped pose. In the 9-column, one-row example slot 0 has centre 8, pixel 16, so
            // x = (16 − 144) / 32 = −4 and y = (16 − 16) / 32 = 0.
            float snappedX = (Math.round(itemCenterX * pps) - texCenterX) / modelScale;
            float snappedY = (texCenterY - Math.round(itemCenterY * pps)) / modelScale;

            matrices.pushPose();
            matrices.translate(snappedX, snappedY, 0.0f);
            // Full-bright light and no overlay, so stacks look the same whatever the world
            // lighting.
            rs.submit(matrices, collector, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, 0);
            matrices.popPose();
        }
        // Submissions are deferred until drawn, so this pass is drawn now, while its lighting is
        // still set up.
        McClient.mc().gameRenderer.featureRenderDispatcher().renderAllFeatures();
    }

    private void ensurePoolSize(int size) {
        while (renderStatePool.size() < size) {
            renderStatePool.add(new ItemStackRenderState());
        }
    }

    @Override
    protected float getTranslateY(int height, int windowScaleFactor) {
        return height / 2.0f;
    }
}
