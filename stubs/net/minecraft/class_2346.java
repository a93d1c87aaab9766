// Stand-in for Minecraft's FallingBlock: gravity block (instanceof check for gravity attribution).
package net.minecraft;

public abstract class class_2346 extends class_2248 implements class_5688 {
    protected class_2346(class_2769<?>... properties) {
        super(properties);
    }
}
