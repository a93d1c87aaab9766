// Stand-in for Minecraft's CakeBlock: cake.
package net.minecraft;

public class class_2272 extends class_2248 {
    public class_2272() {
        super(field_10739);
    }
    public static final class_2758 field_10739 = class_2741.BITES;
}
