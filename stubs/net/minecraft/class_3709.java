// Stand-in for Minecraft's BellBlock: bell (instanceof).
package net.minecraft;

public class class_3709 extends class_2248 {
    public class_3709() {
        super(field_16324, field_16326, class_2741.POWERED);
    }
    public static final class_2754<class_2350> field_16324 = class_2741.field_12481;
    public static final class_2754<class_3708> field_16326 = class_2741.ATTACHMENT;
}
