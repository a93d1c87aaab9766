// Stand-in for Minecraft's VoxelShape: only whether a shape is empty is kept.
package net.minecraft;

public abstract class class_265 {
    static final class_265 EMPTY = new class_265(true) { };
    static final class_265 FULL = new class_265(false) { };

    private final boolean empty;

    protected class_265(boolean empty) {
        this.empty = empty;
    }

    public boolean method_1110() {
        return empty;
    }
}
