// Stand-in for Minecraft's SculkSpreadManager: param type only.
package net.minecraft;

public class class_7128 {
}
