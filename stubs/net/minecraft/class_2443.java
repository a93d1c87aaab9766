// Stand-in for Minecraft's RailBlock: rail (instanceof).
package net.minecraft;

public class class_2443 extends class_2248 {
    public class_2443() {
        super(field_11369, class_2741.field_12508);
    }
    public static final class_2754<class_2768> field_11369 = class_2741.RAIL_SHAPE;
}
