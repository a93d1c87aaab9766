// Stand-in for item.ItemPlacementContext (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1750 extends class_1838 {
    public class_1750(class_1657 arg0, class_1268 arg1, class_1799 arg2, class_3965 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** canPlace: placement allowed at getBlockPos() */
    public boolean method_7716() {
        throw new UnsupportedOperationException("stand-in");
    }
}
