// Stand-in for Minecraft's BlockPointer: dispenser pointer (param type only).
package net.minecraft;

public record class_2342() {
}
