// Stand-in for Minecraft's in-game GUI holder (not the real class): the HUD and the chat HUD.
package net.minecraft.client;

import net.minecraft.client.gui.Hud;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

public class Gui {
    public final Hud hud = new Hud();
    private final ChatComponent chat = new ChatComponent();

    public ChatComponent getChat() {
        return chat;
    }

    /** Stand-in for the chat HUD: prints each message as the player would read it. */
    public static class ChatComponent {
        public void addMessage(Component message) {
            Main.print("[CHAT] " + message.getString().replaceAll("§.", ""));
        }
    }
}
