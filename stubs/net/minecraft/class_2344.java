// Stand-in for Minecraft's FarmlandBlock: mixin target.
package net.minecraft;

public class class_2344 extends class_2248 {
    public class_2344() {
        super(class_2741.MOISTURE);
    }
    /**
     * Throws here; the game turns farmland into dirt.
     */
    public static void method_10125(class_1297 arg0, class_2680 arg1, class_1937 arg2, class_2338 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
}
