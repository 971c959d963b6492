/*
 * Makes items flagged as ghost items draw see-through in the item feature renderer. At the head of
 * prepareMainSubmit, the ghost flag for the submit is stored in a per-instance field. The render
 * type redirect then reads that field and swaps cutout item sheets for translucent ones. The color
 * redirect checks the tint layers again and replaces the alpha byte of the layer color. When
 * buildGroup returns, the ghost marks held by GhostPlayerState are cleared.
 */
package brinerix.bax.mixin.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.ItemFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import brinerix.bax.BaxClient;
import brinerix.bax.features.misc.GhostPlayerState;

/**
 * Makes ghost items render translucent, with their tints faded to the
 * configured opacity. Ghost items are identified by their tint layers.
 */
@Environment(EnvType.CLIENT)
@Mixin(ItemFeatureRenderer.class)
public class GhostItemRenderMixin {
    /**
     * Mixin binds this to the renderer's own getLayerColorSafe, so the body never runs once the
     * mixin is applied.
     */
    @Shadow
    private static int getLayerColorSafe(int[] tintLayers, BakedQuad.MaterialInfo materialInfo) {
        throw new AssertionError();
    }

    // ghost status of the item currently being prepared
    @Unique
    private boolean bax$currentItemIsGhost = false;

    /**
     * This runs at the head, before the redirected calls later in the same method, so the field
     * already describes the current submit when itemRenderType is read.
     */
    @Inject(method = "prepareMainSubmit", at = @At("HEAD"))
    private void trackGhostItem(ItemFeatureRenderer.Submit submit, CallbackInfo ci) {
        bax$currentItemIsGhost = GhostPlayerState.isGhostItem(submit.tintLayers());
    }

    @Redirect(
            method = "prepareMainSubmit",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/resources/model/geometry/BakedQuad$MaterialInfo;itemRenderType()Lnet/minecraft/client/renderer/rendertype/RenderType;")
    )
    private RenderType ghostItemRenderType(BakedQuad.MaterialInfo materialInfo) {
        RenderType original = materialInfo.itemRenderType();
        if (!bax$currentItemIsGhost) return original;

        // Only the two cutout sheets are swapped; any other render type, including one that is
        // already translucent, is returned unchanged.
        if (original == Sheets.cutoutItemSheet()) return Sheets.translucentItemSheet();
        if (original == Sheets.cutoutBlockItemSheet()) return Sheets.translucentBlockItemSheet();
        return original;
    }

    @Redirect(
            method = "prepareMainSubmit",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/feature/ItemFeatureRenderer;getLayerColorSafe([ILnet/minecraft/client/resources/model/geometry/BakedQuad$MaterialInfo;)I")
    )
    private int ghostItemColor(int[] tintLayers, BakedQuad.MaterialInfo materialInfo) {
        int color = getLayerColorSafe(tintLayers, materialInfo);
        if (GhostPlayerState.isGhostItem(tintLayers)) {
            // Opacity is scaled from 0–100 to 0–255 and truncated by the cast. For example, 50
            // gives 127.5, which becomes 127; the clamp keeps values outside 0–100 within one
            // byte.
            int alpha = (int) (BaxClient.config.misc.ghostPlayers.opacity * 2.55f);
            alpha = Math.max(0, Math.min(255, alpha));
            // Keeps the RGB of the tint and replaces only its top byte, so opacity 50 turns
            // 0xFFAABBCC into 0x7FAABBCC.
            return (alpha << 24) | (color & 0x00FFFFFF);
        }
        return color;
    }

    /**
     * Runs after the whole group is built, so every submit in the group is checked against the
     * same set of ghost marks.
     */
    @Inject(method = "buildGroup", at = @At("RETURN"))
    private void clearGhostItems(FeatureFrameContext context, List<ItemFeatureRenderer.Submit> submits, CallbackInfo ci) {
        GhostPlayerState.clearGhostItems();
    }
}
