// Stand-in for Minecraft's EnderDragonEntity; mixins target its block breaking.
package net.minecraft;

public class class_1510 extends class_1308 {
    public class_1510(class_1937 world) {
        super(class_1299.ENDER_DRAGON, world);
    }

    /** destroyBlocks: removes every block in the box; no block is dragon-proof here, so none stops the dragon. */
    public boolean method_6821(class_3218 world, class_238 box) {
        class_2338 min = class_2338.method_49637(box.field_1323, box.field_1322, box.field_1321);
        class_2338 max = class_2338.method_49637(box.field_1320, box.field_1325, box.field_1324);
        for (class_2338 pos : class_2338.method_10097(min, max)) {
            if (!world.method_8320(pos).method_26215()) {
                world.method_8650(pos, false);
            }
        }
        // Always false here; Minecraft returns true when a block it cannot break stopped it.
        return false;
    }
}
