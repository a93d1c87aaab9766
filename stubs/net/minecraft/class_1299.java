// Stand-in for entity.EntityType (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1299<T extends class_1297> {
    /** loadEntityWithPassengers: REFLECTION ONLY (old 3-arg descriptor tried first) */
    public static class_1297 method_17842(class_2487 arg0, class_1937 arg1, java.util.function.Function arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** loadEntityWithPassengers: REFLECTION ONLY: 1.21.11 loader with default type and processor (name inferred) */
    public static class_1297 method_72386(class_1299<?> arg0, class_2487 arg1, class_1937 arg2, class_3730 arg3, class_12259 arg4) {
        throw new UnsupportedOperationException("stand-in");
    }
}
