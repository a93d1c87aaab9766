// Stand-in for net.fabricmc.fabric.api.networking.v1.PacketSender (net.fabricmc.fabric.api.networking.v1); just enough for the mod to compile and run here.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
