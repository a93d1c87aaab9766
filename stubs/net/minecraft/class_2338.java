// Stand-in for Minecraft's BlockPos: an immutable block position.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public class_2338 method_10062() {
        return this;
    }

    public class_2338 method_10084() {
        return method_10069(0, 1, 0);
    }

    public class_2338 method_10074() {
        return method_10069(0, -1, 0);
    }

    public class_2338 method_10087(int distance) {
        return method_10069(0, -distance, 0);
    }

    public class_2338 method_10095() {
        return method_10069(0, 0, -1);
    }

    public class_2338 method_10072() {
        return method_10069(0, 0, 1);
    }

    public class_2338 method_10078() {
        return method_10069(1, 0, 0);
    }

    public class_2338 method_10067() {
        return method_10069(-1, 0, 0);
    }

    public class_2338 method_10093(class_2350 direction) {
        return method_10079(direction, 1);
    }

    public class_2338 method_10079(class_2350 direction, int distance) {
        return method_10069(direction.dx * distance, direction.dy * distance, direction.dz * distance);
    }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
    }

    /** Every position in the box between the corners, both included. */
    public static Iterable<class_2338> method_10097(class_2338 first, class_2338 second) {
        // Builds the whole box up front as fresh immutable positions; the game's iterate instead
        // yields one reused mutable position lazily, so a caller there must copy any position it
        // keeps.
        List<class_2338> positions = new ArrayList<>();
        for (int y = Math.min(first.method_10264(), second.method_10264()); y <= Math.max(first.method_10264(), second.method_10264()); y++) {
            for (int z = Math.min(first.method_10260(), second.method_10260()); z <= Math.max(first.method_10260(), second.method_10260()); z++) {
                for (int x = Math.min(first.method_10263(), second.method_10263()); x <= Math.max(first.method_10263(), second.method_10263()); x++) {
                    positions.add(new class_2338(x, y, z));
                }
            }
        }
        return positions;
    }

    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static class_2338 method_49638(class_2374 position) {
        return method_49637(position.method_10216(), position.method_10214(), position.method_10215());
    }
}
