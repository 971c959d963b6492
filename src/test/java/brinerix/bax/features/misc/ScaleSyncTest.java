package brinerix.bax.features.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Iterator;
import java.util.UUID;

import baxapi.BaxApiStub;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import brinerix.bax.BaxClient;
import brinerix.bax.TestHost;
import brinerix.bax.config.BaxConfig;
import brinerix.bax.event.EventBus;
import brinerix.bax.event.types.WorldChangeEvent;
import brinerix.bax.utils.BaxApiClient;

class ScaleSyncTest {

    @Test
    void closingTheProportionsScreenUploadsTheConfiguredScale() throws InterruptedException {
        TestHost.boot();
        BaxConfig.Misc.SmallPeople cfg = BaxClient.config.misc.smallPeople;
        String self = BaxApiClient.hashOf(Minecraft.getInstance().getUser().getProfileId());
        cfg.enabled = true;
        cfg.scaleY = 80;
        try {
            BaxClient.config.misc.modifyProportions.run();
            Main.pressKey(GLFW.GLFW_KEY_ESCAPE);
            TestHost.await(() -> {
                JsonElement up = BaxApiStub.SCALES.get(self);
                return up != null && up.getAsJsonObject().get("gy").getAsFloat() == 0.8f;
            });
            assertEquals(18, BaxApiStub.SCALES.get(self).getAsJsonObject().getAsJsonArray("parts").size());
        } finally {
            cfg.enabled = false;
            cfg.scaleY = 100;
            Minecraft.getInstance().setScreen(null);
        }
    }

    @Test
    void anotherPlayersStoredScaleIsReturnedAfterThePoll() throws InterruptedException {
        TestHost.boot();
        Minecraft mc = Minecraft.getInstance();
        Player other = new Player(mc.level, new GameProfile(UUID.randomUUID(), "Tall"));
        BaxApiStub.SCALES.put(BaxApiClient.hashOf(other.getUUID()), JsonParser.parseString("{\"gx\":1.0,\"gy\":1.5,\"gz\":0.5,\"parts\":null}"));
        mc.level.addEntity(other);
        mc.getConnection().getOnlinePlayers().add(new PlayerInfo(other.getGameProfile()));
        try {
            // A world change makes the next second's tick poll at once.
            EventBus.post(new WorldChangeEvent("minecraft:overworld", "minecraft:the_nether"));
            TestHost.ticks(20);
            TestHost.await(() -> BaxApiClient.getScale(other.getUUID()) != null);
            BaxApiClient.ScaleData scale = BaxApiClient.getScale(other.getUUID());
            assertEquals(1.5f, scale.gy());
            assertEquals(0.5f, scale.gz());
            assertNull(scale.parts());
        } finally {
            mc.getConnection().getOnlinePlayers().removeIf(i -> i.getProfile().name().equals("Tall"));
            for (Iterator<Entity> it = mc.level.entitiesForRendering().iterator(); it.hasNext(); ) {
                if (it.next() == other) it.remove();
            }
        }
    }
}
