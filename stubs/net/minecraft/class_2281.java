// Stand-in for Minecraft's ChestBlock: chest (instanceof checks).
package net.minecraft;

public class class_2281 extends class_2248 {
    public class_2281() {
        super(field_10768, field_10770, class_2741.field_12508);
    }
    public static final class_2754<class_2350> field_10768 = class_2741.field_12481;
    public static final class_2754<class_2745> field_10770 = class_2741.CHEST_TYPE;
}
