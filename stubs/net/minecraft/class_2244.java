// Stand-in for Minecraft's BedBlock: bed.
package net.minecraft;

public class class_2244 extends class_2383 {
    public class_2244() {
        super(field_11177, field_9967, class_2741.OPEN);
    }
    public static final class_2754<class_2742> field_9967 = class_2741.BED_PART;
}
