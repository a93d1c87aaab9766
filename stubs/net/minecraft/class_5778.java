// Stand-in for Minecraft's MultifaceGrowthBlock: a block that covers some of its six faces.
package net.minecraft;

public abstract class class_5778 extends class_2248 {
    protected class_5778() {
        super(class_2741.NORTH, class_2741.EAST, class_2741.SOUTH, class_2741.WEST, class_2741.UP, class_2741.DOWN,
                class_2741.field_12508);
        // Every subclass gets no collision here; in the game, each block's settings decide.
        noCollision();
    }

    public static boolean method_33366(class_2680 state, class_2350 direction) {
        class_2746 face = faceProperty(direction);
        return state.method_28498(face) && state.method_11654(face);
    }

    static class_2746 faceProperty(class_2350 direction) {
        return switch (direction) {
            case field_11043 -> class_2741.NORTH;
            case field_11034 -> class_2741.EAST;
            case field_11035 -> class_2741.SOUTH;
            case field_11039 -> class_2741.WEST;
            case field_11036 -> class_2741.UP;
            case field_11033 -> class_2741.DOWN;
        };
    }
}
