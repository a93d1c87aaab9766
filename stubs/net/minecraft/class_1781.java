// Stand-in for Minecraft's FireworkRocketItem (a mixin target; uses the plain item behaviour here).
package net.minecraft;

public class class_1781 extends class_1792 {

    @Override
    public class_1269 method_7836(class_1937 arg0, class_1657 arg1, class_1268 arg2) {
        return super.method_7836(arg0, arg1, arg2);
    }

    @Override
    public class_1269 method_7884(class_1838 arg0) {
        return super.method_7884(arg0);
    }
}
