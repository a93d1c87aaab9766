// Stand-in for block.piston.PistonHandler (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2674 {
    public class_2674(class_1937 arg0, class_2338 arg1, class_2350 arg2, boolean arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** calculatePush: resolve; false when immovable */
    public boolean method_11537() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getMovedBlocks: positions to move */
    public java.util.List<class_2338> method_11541() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getBrokenBlocks: positions destroyed */
    public java.util.List<class_2338> method_11536() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getMotionDirection: push direction */
    public class_2350 method_35299() {
        throw new UnsupportedOperationException("stand-in");
    }
}
