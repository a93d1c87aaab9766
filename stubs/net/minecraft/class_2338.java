// Stand-in for util.math.BlockPos (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2338 extends class_2382 {
    public class_2338(int arg0, int arg1, int arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** toImmutable: immutable copy (identity for immutable pos) */
    public class_2338 method_10062() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** up: y+1 */
    public class_2338 method_10084() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** down: y-1 (inferred: "below") */
    public class_2338 method_10074() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** down: y-n (inferred: `sourcePos.method_10087(offset)` named "below") */
    public class_2338 method_10087(int arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** north: z-1 */
    public class_2338 method_10095() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** south: z+1 */
    public class_2338 method_10072() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** east: x+1 */
    public class_2338 method_10078() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** west: x-1 */
    public class_2338 method_10067() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** offset: neighbour one step in direction */
    public class_2338 method_10093(class_2350 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** offset: n steps in direction */
    public class_2338 method_10079(class_2350 arg0, int arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** add: pos + (dx,dy,dz) */
    public class_2338 method_10069(int arg0, int arg1, int arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** iterate: all positions in inclusive box (may reuse one mutable pos; code calls toImmutable) */
    public static java.lang.Iterable<class_2338> method_10097(class_2338 arg0, class_2338 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** ofFloored: floor of coordinates */
    public static class_2338 method_49637(double arg0, double arg1, double arg2) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** ofFloored: floor of a Position (Vec3d) */
    public static class_2338 method_49638(class_2374 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
