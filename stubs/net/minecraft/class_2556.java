// Stand-in for Minecraft's MessageType.
package net.minecraft;

public record class_2556() {
    public record class_7602() {
    }
}
