// Stand-in for Minecraft's LecternBlock: lectern.
package net.minecraft;

public class class_3715 extends class_2248 {
    public class_3715() {
        super(class_2741.field_12481, field_17366, class_2741.POWERED);
    }
    public static final class_2746 field_17366 = class_2741.HAS_BOOK;
}
