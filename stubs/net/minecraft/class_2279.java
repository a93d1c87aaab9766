// Stand-in for Minecraft's ChorusFlowerBlock: mixin target (randomTick).
package net.minecraft;

public class class_2279 extends class_2248 {

    @Override
    public void method_9514(class_2680 arg0, class_3218 arg1, class_2338 arg2, class_5819 arg3) {
        super.method_9514(arg0, arg1, arg2, arg3);
    }
}
