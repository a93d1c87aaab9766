// Stand-in for Minecraft's FilteredMessage: one line as typed.
package net.minecraft;

public record class_5837(String raw) {
}
