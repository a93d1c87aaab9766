// Stand-in for Minecraft's BlockHitResult: the block and face a player's click hit.
package net.minecraft;

public class class_3965 {
    private final class_2350 side;
    private final class_2338 blockPos;

    /** The exact hit point and the inside flag are not needed by anything here. */
    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean inside) {
        this.side = side;
        this.blockPos = blockPos;
    }

    public class_2338 method_17777() {
        return blockPos;
    }

    public class_2350 method_17780() {
        return side;
    }
}
