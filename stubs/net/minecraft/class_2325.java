// Stand-in for Minecraft's DropperBlock: mixin target (inherits dispense).
package net.minecraft;

public class class_2325 extends class_2315 {

    @Override
    public void method_10012(class_3218 arg0, class_2680 arg1, class_2338 arg2) {
        super.method_10012(arg0, arg1, arg2);
    }
}
