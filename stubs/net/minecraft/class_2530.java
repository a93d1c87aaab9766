// Stand-in for block.TntBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2530 extends class_2248 {
    /** primeTnt: 1.21.11: returns boolean (mixin uses CallbackInfoReturnable<Boolean>); pre-1.21.11 descriptor ...)V targeted by string */
    public static boolean method_10737(class_1937 arg0, class_2338 arg1, class_1309 arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
}
