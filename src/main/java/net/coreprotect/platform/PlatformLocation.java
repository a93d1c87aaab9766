/*
 * Whole-block coordinates of a sender, plus the name of its world.
 */
package net.coreprotect.platform;

public record PlatformLocation(String worldName, int x, int y, int z) {
}
