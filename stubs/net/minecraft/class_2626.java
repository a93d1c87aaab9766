// Stand-in for Minecraft's BlockUpdateS2CPacket: tells one client the state of one block.
package net.minecraft;

public record class_2626(class_2338 pos, class_2680 state) implements class_2596<Object> {
}
