// Stand-in for network.packet.c2s.play.CommandExecutionC2SPacket (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public record class_7472(String comp_808) implements class_2596<Object> {
}
