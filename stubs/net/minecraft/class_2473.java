// Stand-in for Minecraft's SaplingBlock: mixin target.
package net.minecraft;

public class class_2473 extends class_2248 {
    public class_2473() {
        super(field_11476);
        noCollision();
    }
    public static final class_2758 field_11476 = class_2741.STAGE;
    public void method_10507(class_3218 arg0, class_2338 arg1, class_2680 arg2, class_5819 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
}
