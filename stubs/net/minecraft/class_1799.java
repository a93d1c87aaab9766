// Stand-in for item.ItemStack (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public final class class_1799 implements class_9322 {
    /** EMPTY: empty stack singleton (compared / returned) */
    public static final class_1799 field_8037 = null; // TODO
    public class_1799(class_1935 arg0, int arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getItem: item type */
    public class_1792 method_7909() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getCount: count */
    public int method_7947() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** setCount: set count */
    public void method_7939(int arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getMaxCount: max stack size */
    public int method_7914() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** isEmpty: empty */
    public boolean method_7960() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** copy: copy */
    public class_1799 method_7972() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** copyWithCount: copy with count */
    public class_1799 method_46651(int arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** isOf: item identity */
    public boolean method_31574(class_1792 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** isIn: item tag membership */
    public boolean method_31573(class_6862<class_1792> arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** areItemsAndComponentsEqual: same item and components */
    public static boolean method_31577(class_1799 arg0, class_1799 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getComponentChanges: component patch vs item defaults */
    public class_9326 method_57380() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** applyUnvalidatedChanges: apply patch */
    public void method_57366(class_9326 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
