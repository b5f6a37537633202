// Stand-in for Fabric API's packet sender (not the real class): the JOIN listener receives one but this mod never calls it.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
