// Stand-in for Minecraft's ConcretePowderBlock: mixin target (onLanding, getStateForNeighborUpdate).
package net.minecraft;

public class class_2292 extends class_2346 {

    /**
     * Just calls super; the game's powder hardens into concrete here.
     */
    @Override
    public void method_10127(class_1937 arg0, class_2338 arg1, class_2680 arg2, class_2680 arg3, class_1540 arg4) {
        super.method_10127(arg0, arg1, arg2, arg3, arg4);
    }

    @Override
    public class_2680 method_9559(class_2680 arg0, class_4538 arg1, class_10225 arg2, class_2338 arg3, class_2350 arg4, class_2338 arg5, class_2680 arg6, class_5819 arg7) {
        return super.method_9559(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
    }
}
