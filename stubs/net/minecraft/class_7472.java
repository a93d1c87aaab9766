// Stand-in for Minecraft's CommandExecutionC2SPacket: an unsigned command, without the slash.
package net.minecraft;

public record class_7472(String comp_808) implements class_2596<Object> {
}
