// Stand-in for Minecraft's FireBlock: mixin target (scheduledTick).
package net.minecraft;

public class class_2358 extends class_2248 {
    public class_2358() {
        super(class_2741.AGE_15);
        noCollision();
    }

    /**
     * Just calls super; the game's fire spreads here.
     */
    @Override
    public void method_9588(class_2680 arg0, class_3218 arg1, class_2338 arg2, class_5819 arg3) {
        super.method_9588(arg0, arg1, arg2, arg3);
    }
}
