// Stand-in for Minecraft's ItemUsageContext: a player using an item on a block.
package net.minecraft;

public class class_1838 {
    private final class_1937 world;
    private final class_1657 player;
    private final class_1799 stack;
    final class_3965 hit;

    /** The world is the player's. */
    public class_1838(class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        // The hand is dropped here; Minecraft keeps it.
        this.world = player == null ? null : player.method_73183();
        this.player = player;
        this.stack = stack;
        this.hit = hit;
    }

    public class_1657 method_8036() {
        return player;
    }

    /** getBlockPos: the clicked block */
    public class_2338 method_8037() {
        return hit.method_17777();
    }

    public class_1799 method_8041() {
        return stack;
    }

    public class_1937 method_8045() {
        return world;
    }
}
