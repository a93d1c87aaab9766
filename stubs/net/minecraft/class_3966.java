// Stand-in for util.hit.EntityHitResult (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_3966 {
    /** getEntity: hit entity */
    public class_1297 method_17782() {
        throw new UnsupportedOperationException("stand-in");
    }
}
