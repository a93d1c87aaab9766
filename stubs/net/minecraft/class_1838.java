// Stand-in for item.ItemUsageContext (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1838 {
    /** getPlayer: player or null */
    public class_1657 method_8036() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getBlockPos: target / placement position */
    public class_2338 method_8037() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getStack: used stack */
    public class_1799 method_8041() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getWorld: world */
    public class_1937 method_8045() {
        throw new UnsupportedOperationException("stand-in");
    }
}
