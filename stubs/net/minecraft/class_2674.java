// Stand-in for Minecraft's PistonHandler: works out which blocks a piston pushes or pulls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2674 {
    private static final int MAX_MOVED = 12;

    private final class_1937 world;
    private final class_2338 pistonPos;
    private final class_2350 motion;
    private final boolean extending;
    private final List<class_2338> moved = new ArrayList<>();
    private final List<class_2338> broken = new ArrayList<>();

    public class_2674(class_1937 world, class_2338 pistonPos, class_2350 facing, boolean extending) {
        this.world = world;
        this.pistonPos = pistonPos;
        this.extending = extending;
        this.motion = extending ? facing : facing.method_10153();
    }

    /**
     * A line of blocks in the motion direction: solid ones move, ones without collision are
     * destroyed and end the line, obsidian or more than twelve blocks stop the push.
     */
    public boolean method_11537() {
        moved.clear();
        broken.clear();
        class_2338 start = extending ? pistonPos.method_10093(motion) : pistonPos.method_10079(motion, -2);
        class_2338 pos = start;
        while (true) {
            class_2680 state = world.method_8320(pos);
            if (state.method_26215() || !state.method_26227().method_15769()) {
                return true;
            }
            // Only obsidian is immovable here, while Minecraft checks each block's piston
            // behaviour.
            if (state.method_27852(class_2246.OBSIDIAN) || !world.method_24794(pos)) {
                return moved.isEmpty() && !extending;
            }
            if (state.method_26194(world, pos, class_3726.method_16194()).method_1110()) {
                broken.add(pos);
                return true;
            }
            // A pull moves at most one block, and slime or honey never drag neighbours along,
            // unlike Minecraft.
            if (moved.size() == MAX_MOVED || !extending && !moved.isEmpty()) {
                return !extending;
            }
            moved.add(pos);
            pos = pos.method_10093(motion);
        }
    }

    public List<class_2338> method_11541() {
        return moved;
    }

    public List<class_2338> method_11536() {
        return broken;
    }

    public class_2350 method_35299() {
        return motion;
    }
}
