// Stand-in for Minecraft's VillagerEntity; mixins target its lightning strike.
package net.minecraft;

public class class_1646 extends class_1314 {
    public class_1646(class_1937 world) {
        super(class_1299.VILLAGER, world);
    }

    /** The stand-in does not turn a struck villager into a witch. */
    @Override
    public void method_5800(class_3218 world, class_1538 lightning) {
    }
}
