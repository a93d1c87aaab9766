// Stand-in for enchantment.EnchantmentHelper (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1890 {
    /** getLevel: level of enchantment on stack */
    public static int method_8225(class_6880<class_1887> arg0, class_1799 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
