// Stand-in for Minecraft's LanternBlock: lantern (instanceof).
package net.minecraft;

public class class_3749 extends class_2248 {
    public class_3749() {
        super(field_16545, class_2741.field_12508);
    }
    public static final class_2746 field_16545 = class_2741.HANGING;
}
