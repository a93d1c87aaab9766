// Stand-in for network.packet.c2s.play.ChatCommandSignedC2SPacket (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public record class_9449(String comp_2532) implements class_2596<Object> {
}
