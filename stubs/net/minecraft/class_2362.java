// Stand-in for Minecraft's FlowerPotBlock: mixin target (onUseWithItem/onUse).
package net.minecraft;

public class class_2362 extends class_2248 {

    /**
     * Both just call super; the game pots and removes plants.
     */
    @Override
    public class_1269 method_55765(class_1799 arg0, class_2680 arg1, class_1937 arg2, class_2338 arg3, class_1657 arg4, class_1268 arg5, class_3965 arg6) {
        return super.method_55765(arg0, arg1, arg2, arg3, arg4, arg5, arg6);
    }

    @Override
    public class_1269 method_55766(class_2680 arg0, class_1937 arg1, class_2338 arg2, class_1657 arg3, class_3965 arg4) {
        return super.method_55766(arg0, arg1, arg2, arg3, arg4);
    }
}
