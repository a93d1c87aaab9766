// Stand-in for Minecraft's HorizontalFacingBlock: horizontal facing block.
package net.minecraft;

public abstract class class_2383 extends class_2248 {
    public class_2383() {
        super(field_11177);
    }
    protected class_2383(class_2769<?>... properties) {
        super(properties);
    }
    public static final class_2754<class_2350> field_11177 = class_2741.field_12481;
}
