/*
 * Runs `/lava` twice, turning translucent lava on and then back off, or the reverse. Each pass
 * checks the chat reply, the flag saved in `bax.json`, the render layer of both lava fluids, and
 * the sprite count and colour of the lava fluid handler. It also checks that the level renderer
 * counted a rebuild. The finally block sends one more `/lava` if the live flag no longer matches
 * its starting value.
 */
package brinerix.bax.features.fishing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandler;
import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockRenderLayerMap;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.world.level.material.Fluids;

import brinerix.bax.BaxClient;
import brinerix.bax.TestHost;

class TranslucentLavaTest {

    @Test
    void lavaCommandTogglesTranslucentLavaAndSavesIt() throws IOException {
        TestHost.boot();
        boolean before = BaxClient.config.fishing.translucentLava.enabled;
        try {
            // Toggling to `!before` and then to `before` leaves the config as it was found
            // whenever both passes complete.
            for (boolean on : new boolean[] {!before, before}) {
                int mark = TestHost.mark();
                // Read before the command, so the closing assertion shows that this `/lava` caused
                // at least one more rebuild.
                int rebuilds = Minecraft.getInstance().levelRenderer.rebuilds();
                Main.input("/lava");
                assertEquals("[CHAT] [Bax] Translucent lava " + (on ? "enabled" : "disabled"), TestHost.since(mark).get(0));
                String saved = Files.readString(TestHost.CONFIG.resolve("bax/bax.json"));
                assertEquals(on, JsonParser.parseString(saved).getAsJsonObject().getAsJsonObject("fishing")
                        .getAsJsonObject("translucentLava").get("enabled").getAsBoolean());
                // Translucent lava is on the translucent layer with water's sprites and the tint.
                ChunkSectionLayer layer = on ? ChunkSectionLayer.TRANSLUCENT : ChunkSectionLayer.SOLID;
                assertEquals(layer, BlockRenderLayerMap.getLayer(Fluids.LAVA));
                assertEquals(layer, BlockRenderLayerMap.getLayer(Fluids.FLOWING_LAVA));
                FluidRenderHandler lava = FluidRenderHandlerRegistry.INSTANCE.get(Fluids.FLOWING_LAVA);
                // Turned on, the handler gives three sprites; turned off, the normal two.
                assertEquals(on ? 3 : 2, lava.getFluidSprites(null, null, null).length);
                // Turned off, the colour is -1, meaning no tint; turned on, it is the configured
                // tint.
                assertEquals(on ? BaxClient.config.fishing.translucentLava.tintColor : -1, lava.getFluidColor(null, null, null));
                assertTrue(Minecraft.getInstance().levelRenderer.rebuilds() > rebuilds);
            }
        } finally {
            // If an assertion stopped the loop midway, one more `/lava` brings the flag back to
            // its starting value.
            if (BaxClient.config.fishing.translucentLava.enabled != before) Main.input("/lava");
        }
    }
}
