// Stand-in for Minecraft's ChatCommandSignedC2SPacket: a signed command, without the slash.
package net.minecraft;

/**
 * Only the command text; the game's record also holds a timestamp, salt, argument signatures and
 * seen messages.
 */
public record class_9449(String comp_2532) implements class_2596<Object> {
}
