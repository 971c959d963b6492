/*
 * Draws a grid of item stacks into an offscreen picture-in-picture texture as a scaled storage
 * preview. renderToTexture sizes the grid from the state's cols and rows and refreshes one pooled
 * ItemStackRenderState per slot. It then calls renderPass twice, once for block-lit items and once
 * for flat-lit items. Each pass sets its own lighting and draws its submissions before the next
 * pass changes the lighting.
 */
package brinerix.bax.features.screen.storage;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import brinerix.bax.utils.McClient;

public class StoragePreviewRenderer extends PictureInPictureRenderer<StoragePreviewRenderState> {

    /**
     * Pool index equals slot index. States are cleared and refilled each frame instead of being
     * allocated again.
     */
    private final List<ItemStackRenderState> renderStatePool = new ArrayList<>();

    @Override
    public Class<StoragePreviewRenderState> getRenderStateClass() {
        return StoragePreviewRenderState.class;
    }

    @Override
    protected String getTextureLabel() {
        return "bax_storage_preview";
    }

    @Override
    protected void renderToTexture(StoragePreviewRenderState state, PoseStack matrices, SubmitNodeCollector collector) {
        Minecraft client = McClient.mc();
        // updateForLiving below is passed client.player, so nothing is drawn without a player.
        if (McClient.player() == null) return;

        // Compute hudWidth/hudHeight dynamically from configured cols/rows
        int slotSize = StorageConstants.SLOT_SIZE;
        int padding = StorageConstants.PADDING;
        // Example: 9 cols and 3 rows give 9*18+8 = 170 by 3*18+8 = 62 GUI units.
        int hudWidth = state.cols() * slotSize + padding * 2;
        int hudHeight = state.rows() * slotSize + padding * 2;

        float scale = state.previewScale();
        // Example: GUI scale 2 and preview scale 0.65 give 1.3 texture pixels per GUI unit.
        float pps = (float) McClient.guiScale() * scale; // texture pixels per GUI unit

        // Example: width 170 at scale 0.65 is round(110.5) = 111, times GUI scale 2, halved, so
        // 111 pixels.
        float texCenterX = (float) (Math.round(hudWidth * scale) * McClient.guiScale() / 2.0);
        float texCenterY = (float) (Math.round(hudHeight * scale) * McClient.guiScale() / 2.0);
        // Item models span 16 GUI units. Dividing pixel offsets by this value expresses them in
        // model units.
        float modelScale = pps * 16.0F;

        ItemStack[] items = state.items();
        // If there are fewer items than cells, the rest stay empty. Items past rows*cols are not
        // drawn.
        int totalSlots = Math.min(items.length, state.rows() * state.cols());
        ensurePoolSize(totalSlots);

        // Phase 1: Update render states for all items
        for (int i = 0; i < totalSlots; i++) {
            ItemStackRenderState rs = renderStatePool.get(i);
            // Clearing first stops a slot that is now empty from keeping last frame's model.
            rs.clear();

            if (items[i] == null || items[i].isEmpty()) continue;
            client.getItemModelResolver().updateForLiving(
                rs, items[i], ItemDisplayContext.GUI, client.player);
        }

        // Flip to Minecraft's 3D coordinate space for item rendering
        matrices.scale(1, -1, -1);

        // Phase 2: Submit block-lit and flat-lit items in separate passes, each with its own lighting setup.
        Lighting lighting = client.gameRenderer.lighting();

        // Pass 1: 3D items (block lighting)
        renderPass(state, matrices, lighting, collector, pps, texCenterX, texCenterY, modelScale, totalSlots, true);

        // Pass 2: 2D items (flat lighting)
        renderPass(state, matrices, lighting, collector, pps, texCenterX, texCenterY, modelScale, totalSlots, false);
    }

    private void renderPass(StoragePreviewRenderState state, PoseStack matrices, Lighting lighting,
                            SubmitNodeCollector collector, float pps, float texCenterX, float texCenterY,
                            float modelScale, int totalSlots, boolean blockLight) {
        lighting.setupFor(blockLight ? Lighting.Entry.ITEMS_3D : Lighting.Entry.ITEMS_FLAT);

        int slotSize = StorageConstants.SLOT_SIZE;
        int padding = StorageConstants.PADDING;

        for (int i = 0; i < totalSlots; i++) {
            ItemStackRenderState rs = renderStatePool.get(i);
            // Each item is submitted in exactly one pass, the one that matches usesBlockLight.
            if (rs.isEmpty() || rs.usesBlockLight() != blockLight) continue;

            int col = i % state.cols();
            int row = i / state.cols();
            // Item position inside the slot, offset by the slot border
            int slotX = padding + col * slotSize + 1;
            int slotY = padding + row * slotSize + 1;

            float itemCenterX = slotX + 8.0F;
            float itemCenterY = slotY + 8.0F;

            // Pixel-snap to maintain GUI coordinate relationship
            float snappedX = (Math.round(itemCenterX * pps) - texCenterX) / modelScale;
            // Y is taken from the center the other way round because of the earlier scale(1, -1,
            // -1) flip. Rounding to whole texture pixels keeps items lined up with the GUI grid.
            float snappedY = (texCenterY - Math.round(itemCenterY * pps)) / modelScale;

            matrices.pushPose();
            matrices.translate(snappedX, snappedY, 0);
            rs.submit(matrices, collector,
                net.minecraft.client.renderer.LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY, 0);
            matrices.popPose();
        }
        // Submissions are deferred until drawn, so this pass is drawn now, while its lighting is
        // still set up.
        McClient.mc().gameRenderer.featureRenderDispatcher().renderAllFeatures();
    }

    private void ensurePoolSize(int size) {
        // The pool only grows, so a later smaller grid reuses the first entries.
        while (renderStatePool.size() < size) {
            renderStatePool.add(new ItemStackRenderState());
        }
    }

    @Override
    protected float getTranslateY(int height, int windowScaleFactor) {
        return height / 2.0F;
    }
}
