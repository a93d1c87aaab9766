// Stand-in for item.BucketItem (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1755 extends class_1792 {
    /** getFluid: bucket content fluid (Fluids.EMPTY for empty bucket); 1.21.11-only id */
    public class_3611 method_74140() {
        throw new UnsupportedOperationException("stand-in");
    }
}
