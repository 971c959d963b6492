// Stand-in for Fabric API's PacketSender (not the real library): passed to JOIN listeners; Bax sends nothing through it.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
