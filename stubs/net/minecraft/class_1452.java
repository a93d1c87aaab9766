// Stand-in for Minecraft's PigEntity; mixins target its lightning strike.
package net.minecraft;

public class class_1452 extends class_1314 {
    public class_1452(class_1937 world) {
        super(class_1299.PIG, world);
    }

    /** The stand-in does not turn a struck pig into a zombified piglin. */
    @Override
    public void method_5800(class_3218 world, class_1538 lightning) {
    }
}
