// Stand-in for item.BoneMealItem (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1752 extends class_1792 {
    /** useOnFertilizable: grow a fertilizable block */
    public static boolean method_7720(class_1799 arg0, class_1937 arg1, class_2338 arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** useOnGround: grow water plants */
    public static boolean method_7719(class_1799 arg0, class_1937 arg1, class_2338 arg2, class_2350 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
}
