// Stand-in for the Hypixel Mod API's ServerboundPartyInfoPacket (not the real library): the party request.
package net.hypixel.modapi.packet.impl.serverbound;

public class ServerboundPartyInfoPacket {
}
