package net.coreprotect.util;

import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3726;

/**
 * Teleports a player to logged coordinates without leaving them inside blocks, in fluids or above
 * a drop: the target coordinates are often those of a block that has since changed.
 */
public final class SafeTeleport {

    private SafeTeleport() {
    }

    /**
     * Searches the column at x and z for a spot with a solid floor and two free blocks above it,
     * upward from y first and then downward, and keeps x and z as given. When the column has no
     * such spot, enforceTeleport decides between teleporting to the requested position anyway and
     * returning false.
     */
    public static boolean performSafeTeleport(class_3222 player, class_3218 level, double x, double y, double z, boolean enforceTeleport) {
        if (player == null || level == null) {
            return false;
        }
        int blockX = (int) Math.floor(x);
        int blockZ = (int) Math.floor(z);
        // The lowest candidate is one block above the level's bottom, so its floor block is still
        // inside the world.
        int lowest = level.method_31607() + 1;
        int highest = level.method_31600() - 1;
        // y is clamped into the searchable range, so a height far above or below the world still
        // searches this column.
        int start = Math.max(lowest, Math.min(highest, (int) Math.floor(y)));
        Integer safeY = null;
        // Searching upward first gives the nearest spot at or above the logged height.
        for (int checkY = start; safeY == null && checkY <= highest; checkY++) {
            safeY = isSafe(level, new class_2338(blockX, checkY, blockZ)) ? checkY : null;
        }
        // Starts one below start, since start was already checked by the upward pass.
        for (int checkY = start - 1; safeY == null && checkY >= lowest; checkY--) {
            safeY = isSafe(level, new class_2338(blockX, checkY, blockZ)) ? checkY : null;
        }
        // With enforceTeleport and no safe spot, the requested y is used as given, even inside
        // blocks.
        if (safeY == null && !enforceTeleport) {
            return false;
        }
        // The empty flag set makes the coordinates absolute, and the player keeps yaw and pitch.
        player.method_48105(level, x, safeY == null ? y : safeY, z, Set.of(), player.method_36454(), player.method_36455(), true);
        return true;
    }

    private static boolean isSafe(class_3218 level, class_2338 feet) {
        class_2338 floor = feet.method_10074();
        class_2680 floorState = level.method_8320(floor);
        // An empty collision shape under the feet means there is nothing to stand on.
        return !floorState.method_26194(level, floor, class_3726.method_16194()).method_1110()
                && !isHarmful(floorState)
                && isFree(level, feet)
                && isFree(level, feet.method_10084());
    }

    private static boolean isFree(class_3218 level, class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        return state.method_26194(level, pos, class_3726.method_16194()).method_1110()
                && state.method_26227().method_15769()
                && !isHarmful(state);
    }

    /**
     * Blocks that hurt or trap a player standing in or on them. Lava needs no entry: it is a
     * fluid, and fluids are never free space or floor.
     */
    private static boolean isHarmful(class_2680 state) {
        for (class_2248 block : new class_2248[] {class_2246.field_10036, class_2246.field_22089, class_2246.field_10092,
                class_2246.field_17350, class_2246.field_23860, class_2246.field_10029, class_2246.field_16999,
                class_2246.field_10606, class_2246.field_27879}) {
            if (state.method_27852(block)) {
                return true;
            }
        }
        return false;
    }
}
