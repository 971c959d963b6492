/*
 * Checks the player scale feature. Closing the proportions screen uploads the configured scale to
 * the stubbed API, and the global link button copies X into all three axes. A stored scale for
 * another player, fetched by the poll, is clamped before drawing. The local player follows the
 * enabled flag, while a version-3 UUID player stays unscaled. `draw` runs the two render mixin
 * handlers in order through reflection and returns the render state; the pose passed in receives
 * the scale step.
 */
package brinerix.bax.features.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import baxapi.BaxApiStub;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import imgui.ImGui;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import brinerix.bax.BaxClient;
import brinerix.bax.TestHost;
import brinerix.bax.config.BaxConfig;
import brinerix.bax.event.EventBus;
import brinerix.bax.event.types.WorldChangeEvent;
import brinerix.bax.mixin.client.PlayerScaleRenderMixin;
import brinerix.bax.utils.BaxApiClient;
import brinerix.schimgui.ImGuiPointer;

class ScaleSyncTest {

    @Test
    void closingTheProportionsScreenUploadsTheConfiguredScale() throws InterruptedException {
        TestHost.boot();
        BaxConfig.Misc.SmallPeople cfg = BaxClient.config.misc.smallPeople;
        // Uploads are stored under the hash of the local profile id, so the await looks up that
        // key.
        String self = BaxApiClient.hashOf(Minecraft.getInstance().getUser().getProfileId());
        cfg.enabled = true;
        // Slider values are percentages: `scaleY` 80 is expected to upload as `gy` 0.8.
        cfg.scaleY = 80;
        try {
            BaxClient.config.misc.modifyProportions.run();
            // Escape closes the proportions screen, and that close is what sends the upload the
            // await is watching for.
            Main.pressKey(GLFW.GLFW_KEY_ESCAPE);
            TestHost.await(() -> {
                JsonElement up = BaxApiStub.SCALES.get(self);
                return up != null && up.getAsJsonObject().get("gy").getAsFloat() == 0.8f;
            });
            // 18 values, three axes for each of six parts, the same layout as the `parts` array in
            // the next test.
            assertEquals(18, BaxApiStub.SCALES.get(self).getAsJsonObject().getAsJsonArray("parts").size());
        } finally {
            cfg.enabled = false;
            cfg.scaleY = 100;
            Minecraft.getInstance().setScreen(null);
        }
    }

    @Test
    void linkingTheGlobalAxesGivesAllThreeTheXValue() {
        ImGuiPointer.assumeImGui();
        TestHost.boot();
        BaxConfig.Misc.SmallPeople cfg = BaxClient.config.misc.smallPeople;
        // Unlinked, with X and Y set apart, so linking visibly copies X's 80 into Y and Z.
        cfg.globalAxisLinked = false;
        cfg.scaleX = 80;
        cfg.scaleY = 120;
        int[] link = {0};
        float[] column = {0};
        // The player comes from the config screen, whose first frame sets ImGui up.
        Main.input("/bax");
        TestHost.ticks(1);
        // Out of a world the stage shows its hint: the model needs the inventory screen's invoker,
        // which is not woven here.
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        ClientLevel level = mc.level;
        // A null player and level put the screen in its out-of-world state; the finally block
        // restores both.
        mc.player = null;
        mc.level = null;
        mc.setScreen(new ProportionsScreen() {
            @Override
            protected void renderImGui() {
                super.renderImGui();
                // Reopens the panel only to learn the global link button's id and a column inside it.
                ImGui.begin("##bax_proportions");
                link[0] = ImGui.getID("LINK XYZ##lnk_g");
                // An x inside the link button's column: the content region's right edge, less one
                // frame height and 20 pixels.
                column[0] = ImGui.getWindowPosX() + ImGui.getContentRegionMaxX() - ImGui.getFrameHeight() - 20;
                ImGui.end();
            }
        });
        try {
            TestHost.ticks(2);
            // The click links the axes, so all three take X's 80.
            assertTrue(ImGuiPointer.clickItem(column[0], link[0]));
            assertEquals(List.of(80, 80, 80), List.of(cfg.scaleX, cfg.scaleY, cfg.scaleZ));
        } finally {
            mc.player = player;
            mc.level = level;
            mc.setScreen(null);
            cfg.globalAxisLinked = true;
            cfg.scaleX = cfg.scaleY = cfg.scaleZ = 100;
        }
    }

    @Test
    void anotherPlayersStoredScaleIsDrawnClampedAfterThePoll() throws Exception {
        TestHost.boot();
        Minecraft mc = Minecraft.getInstance();
        Player other = new Player(mc.level, new GameProfile(UUID.randomUUID(), "Tall"));
        // Right leg Y 2.6 and global Y 3.0 are past the sliders' bounds (2.0 and 1.5); body Y 1.2.
        BaxApiStub.SCALES.put(BaxApiClient.hashOf(other.getUUID()), JsonParser.parseString(
                "{\"gx\":1.0,\"gy\":3.0,\"gz\":0.5,\"parts\":[1,1,1, 1,1.2,1, 1,1,1, 1,1,1, 1,2.6,1, 1,1,1]}"));
        mc.level.addEntity(other);
        mc.getConnection().getOnlinePlayers().add(new PlayerInfo(other.getGameProfile()));
        try {
            // A world change makes the next second's tick poll at once.
            EventBus.post(new WorldChangeEvent("minecraft:overworld", "minecraft:the_nether"));
            TestHost.ticks(20);
            TestHost.await(() -> BaxApiClient.getScale(other.getUUID()) != null);
            PoseStack pose = new PoseStack();
            AvatarRenderState state = draw(other, pose);
            // `gy` 3.0 comes back as 1.5, the slider bound; `gx` 1.0 and `gz` 0.5 are in range and
            // kept.
            assertEquals(List.of(1.0f, 1.5f, 0.5f), List.of(state.bax$scaleX(), state.bax$scaleY(), state.bax$scaleZ()));
            // The right leg's Y of 2.6 is read back at the 2.0 bound.
            assertEquals(2.0f, state.bax$partScales()[PlayerScale.idx(PlayerScale.RIGHT_LEG, 1)]);
            // Lifted by 1.5 * 0.75 * (1.0 + 0.2) blocks: up is -y in the flipped pose.
            Matrix4f m = pose.last().pose();
            assertEquals(new Vector3f(1.0f, 1.5f, 0.5f), m.getScale(new Vector3f()));
            // 1.5 * 0.75 * 1.2 = 1.35, negated because up is -y.
            assertEquals(-1.35f, m.getTranslation(new Vector3f()).y, 1e-5f);
        } finally {
            mc.getConnection().getOnlinePlayers().removeIf(i -> i.getProfile().name().equals("Tall"));
            for (Iterator<Entity> it = mc.level.entitiesForRendering().iterator(); it.hasNext(); ) {
                if (it.next() == other) it.remove();
            }
        }
    }

    @Test
    void theLocalPlayerFollowsEnabledAndOtherUuidVersionsStayNeutral() throws Exception {
        TestHost.boot();
        Minecraft mc = Minecraft.getInstance();
        BaxConfig.Misc.SmallPeople cfg = BaxClient.config.misc.smallPeople;
        cfg.scaleY = 80;
        // `nameUUIDFromBytes` makes a version 3 UUID, unlike the random version 4 ones the other
        // players here use.
        Player offline = new Player(mc.level, new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Npc".getBytes()), "Npc"));
        mc.getConnection().getOnlinePlayers().add(new PlayerInfo(offline.getGameProfile()));
        try {
            cfg.enabled = false;
            // With the flag off, the local player draws at 1.0 even though `scaleY` is 80.
            assertEquals(1.0f, draw(mc.player, new PoseStack()).bax$scaleY());
            cfg.enabled = true;
            assertEquals(0.8f, draw(mc.player, new PoseStack()).bax$scaleY());
            PoseStack pose = new PoseStack();
            assertEquals(1.0f, draw(offline, pose).bax$scaleY());
            // An identity matrix shows the pose step did no scaling or translating for this
            // player.
            assertEquals(new Matrix4f(), pose.last().pose());
        } finally {
            cfg.enabled = false;
            cfg.scaleY = 100;
            mc.getConnection().getOnlinePlayers().removeIf(i -> i.getProfile().name().equals("Npc"));
        }
    }

    /** A player drawn as the host's player renderer would run PlayerScaleRenderMixin: its state, then its pose's scale step. */
    private static AvatarRenderState draw(Avatar avatar, PoseStack pose) throws ReflectiveOperationException {
        // Only these two private handlers are invoked, with partial tick 1.0. The state step must
        // run first, since the pose step reads the scales it stored.
        PlayerScaleRenderMixin renderer = new PlayerScaleRenderMixin();
        AvatarRenderState state = new AvatarRenderState();
        Method extract = PlayerScaleRenderMixin.class.getDeclaredMethod("bax$resolveScale", Avatar.class, AvatarRenderState.class, float.class, CallbackInfo.class);
        Method scale = PlayerScaleRenderMixin.class.getDeclaredMethod("bax$scalePose", AvatarRenderState.class, PoseStack.class, CallbackInfo.class);
        extract.setAccessible(true);
        scale.setAccessible(true);
        extract.invoke(renderer, avatar, state, 1.0f, new CallbackInfo());
        scale.invoke(renderer, state, pose, new CallbackInfo());
        return state;
    }
}
