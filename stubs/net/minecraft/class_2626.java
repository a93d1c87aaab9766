// Stand-in for network.packet.s2c.play.BlockUpdateS2CPacket (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2626 implements class_2596<Object> {
    public class_2626(class_2338 arg0, class_2680 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
