// Stand-in for Minecraft's Packet.
package net.minecraft;

/**
 * Declares no apply method, unlike Minecraft's Packet.
 */
public interface class_2596<T> {
}
