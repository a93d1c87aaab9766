// Stand-in for Minecraft's DragonEggBlock: mixin target.
package net.minecraft;

public class class_2328 extends class_2346 {
    public void method_10047(class_2680 arg0, class_1937 arg1, class_2338 arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
}
