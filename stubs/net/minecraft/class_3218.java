// Stand-in for server.world.ServerWorld (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_3218 extends class_1937 {
    /** iterateEntities: all loaded entities */
    public java.lang.Iterable<class_1297> method_27909() {
        throw new UnsupportedOperationException("stand-in");
    }
}
