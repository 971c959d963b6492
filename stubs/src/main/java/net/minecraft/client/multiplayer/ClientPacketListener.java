// Stand-in for Minecraft's ClientPacketListener (not the real class): the connection's server brand,
// tab list, and what the client sends (printed as [SERVER] lines).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.client.main.Main;

public class ClientPacketListener {
    private final List<PlayerInfo> players = new CopyOnWriteArrayList<>();
    /** What the client sent, in order: "/command" or a chat message. */
    public final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    private String serverBrand;

    public String serverBrand() {
        return serverBrand;
    }

    /** Host and tests: the brand the server announces. */
    public void setServerBrand(String brand) {
        serverBrand = brand;
    }

    /** {@code command} without its slash; Fabric's ALLOW_COMMAND listeners may stop it first. */
    public void sendCommand(String command) {
        if (ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command)) send("/" + command);
    }

    public void sendChat(String message) {
        send(message);
    }

    private void send(String line) {
        sent.add(line);
        Main.print("[SERVER] " + line);
    }

    /** The tab list, in the order the server listed it; host and tests add to it. */
    public Collection<PlayerInfo> getOnlinePlayers() {
        return players;
    }

    public Collection<PlayerInfo> getListedOnlinePlayers() {
        return players;
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return players.stream().filter(p -> id.equals(p.getProfile().id())).findFirst().orElse(null);
    }
}
