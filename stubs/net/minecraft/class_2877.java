// Stand-in for network.packet.c2s.play.UpdateSignC2SPacket (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2877 implements class_2596<Object> {
    /** getPos: sign position */
    public class_2338 method_12510() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** isFront: front side edited */
    public boolean method_49751() {
        throw new UnsupportedOperationException("stand-in");
    }
}
