/*
 * Checks that a label stored for one player is drawn above that player and that a second,
 * unlabelled player gets nothing. The label is written to the stubbed API data, keyed by the hash
 * of the player's UUID. Twenty ticks let the feature request labels for the new players, and the
 * test waits until the label is cached. A world render is then captured through
 * `VanillaTextRenderer` and compared as one formatted string per draw. The finally block removes
 * the file, the tab-list entries and both entities.
 */
package brinerix.bax.features.cosmetic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import brinerix.bax.TestHost;
import brinerix.bax.event.EventBus;
import brinerix.bax.event.types.WorldRenderEvent;
import brinerix.bax.utils.BaxApiClient;
import brinerix.bax.utils.render.VanillaTextRenderer;

class BrinerixLabelTest {

    @Test
    void storedLabelIsDrawnAboveItsPlayerAndOthersGetNone() throws Exception {
        TestHost.boot();
        Minecraft mc = Minecraft.getInstance();
        Player labelled = new Player(mc.level, new GameProfile(UUID.randomUUID(), "Labelled"));
        Player plain = new Player(mc.level, new GameProfile(UUID.randomUUID(), "Plain"));
        labelled.setPos(10, 64, 5);
        // Labels are keyed by the SHA-256 of the UUID's string form, so the stub file must use the
        // same hash.
        String hash = BaxApiClient.sha256(labelled.getUUID().toString());
        Path labels = TestHost.API_DATA.resolve("labels.json");
        // 4294901760 is 0xFFFF0000, the colour the drawn line is expected to carry.
        Files.writeString(labels, "{\"" + hash + "\":{\"text\":\"Builder\",\"color\":4294901760}}");
        for (Player p : List.of(labelled, plain)) {
            mc.level.addEntity(p);
            mc.getConnection().getOnlinePlayers().add(new PlayerInfo(p.getGameProfile()));
        }
        try {
            TestHost.ticks(20); // a second passes: BrinerixLabel asks for the new players' labels
            TestHost.await(() -> BaxApiClient.getLabel(hash) != null);
            // A frame's world render, as WorldRendererMixin posts it: x is minus half the text's width.
            List<String> drawn = new ArrayList<>();
            VanillaTextRenderer.begin((ps, x, y, text, shadow, mode, light, color, bg, outline) -> {
                Matrix4f m = ps.last().pose();
                // Packs the x offset, the pose's translation and the ARGB colour into one string,
                // so a single equality checks them all.
                drawn.add("%.0f %.2f %.2f %.2f %08X".formatted(x, m.m30(), m.m31(), m.m32(), color));
            }, new LevelRenderState().cameraRenderState);
            EventBus.post(new WorldRenderEvent(mc.gameRenderer.mainCamera(), 0));
            VanillaTextRenderer.flush();
            // Only one draw is expected, because the plain player has no label. It sits at the
            // labelled player's x 10 and z 5, raised from y 64 to 66.55.
            assertEquals(List.of("-21 10.00 66.55 5.00 FFFF0000"), drawn);
        } finally {
            // Cleanup runs even on failure, so later tests in the same booted host do not see
            // these players or the label.
            Files.deleteIfExists(labels);
            mc.getConnection().getOnlinePlayers().removeIf(i -> i.getProfile().name().matches("Labelled|Plain"));
            for (Iterator<Entity> it = mc.level.entitiesForRendering().iterator(); it.hasNext(); ) {
                if (it.next() instanceof Player p && (p == labelled || p == plain)) it.remove();
            }
        }
    }
}
