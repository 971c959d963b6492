// Stand-in for the Hypixel Mod API's ServerboundPlayerInfoPacket (not the real library): the player-info request.
package net.hypixel.modapi.packet.impl.serverbound;

public class ServerboundPlayerInfoPacket {
}
