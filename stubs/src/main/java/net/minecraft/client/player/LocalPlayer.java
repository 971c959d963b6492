// Stand-in for Minecraft's LocalPlayer (not the real class): the client's own player and its connection.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    /** Shows the message in the chat HUD. */
    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.getChat().addMessage(message);
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        Main.print("[SOUND] " + sound.location());
    }

    /** Closes the open container screen. */
    public void closeContainer() {
        Minecraft.getInstance().setScreen(null);
    }
}
