/*
 * Keeps the neighbour half of a class_2281 block consistent with the block at pos.
 * updateDoubleChest checks that the state has both needed properties and a type other than
 * field_12569. It then locates the partner position with adjacentDirection and computes the
 * opposite type. If the partner already has that type and validation is not forced, it stops.
 * Otherwise scheduleValidation waits VALIDATION_DELAY_MS, hands the work to plugin.runTask,
 * rechecks that the block at pos is unchanged, and then rewrites only the partner's type property.
 */
package net.coreprotect.util;

import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.coreprotect.CoreProtect;
import net.coreprotect.platform.FabricBlockStates;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

public final class FabricChestSupport {

    /**
     * Delay before the deferred check runs, measured in milliseconds.
     */
    private static final long VALIDATION_DELAY_MS = 100L;

    private FabricChestSupport() {}

    /**
     * When forceValidation is true, the "partner already matches" early exit is skipped and a
     * check is always scheduled.
     */
    public static void updateDoubleChest(class_3218 level, class_2338 pos, class_2680 blockState, boolean forceValidation) {
        if (level == null || pos == null || blockState == null || !(blockState.method_26204() instanceof class_2281)) {
            return;
        }
        if (!blockState.method_28498(class_2281.field_10770) || !blockState.method_28498(class_2281.field_10768)) {
            return;
        }
        class_2745 chestType = blockState.method_11654(class_2281.field_10770);
        // A field_12569 type has no partner half, so there is nothing to update.
        if (chestType == class_2745.field_12569) {
            return;
        }
        class_2350 facing = blockState.method_11654(class_2281.field_10768);
        class_2350 adjacentDirection = adjacentDirection(chestType, facing);
        if (adjacentDirection == null) {
            return;
        }
        class_2338 relativePos = pos.method_10093(adjacentDirection);
        class_2680 relativeState = level.method_8320(relativePos);
        // The opposite of field_12574 is field_12571. Every other type that reaches this line maps
        // to field_12574.
        class_2745 expectedType = chestType == class_2745.field_12574 ? class_2745.field_12571 : class_2745.field_12574;
        if (!forceValidation
                && relativeState.method_26204() instanceof class_2281
                && relativeState.method_28498(class_2281.field_10770)
                && relativeState.method_11654(class_2281.field_10770) == expectedType) {
            return;
        }
        scheduleValidation(level, pos, relativePos, blockState, expectedType);
    }

    /**
     * For facing field_11043, a field_12574 type gives field_11034 and any other type gives
     * field_11039. A facing outside the four cases returns null, and updateDoubleChest stops on
     * null.
     */
    public static class_2350 adjacentDirection(class_2745 chestType, class_2350 facing) {
        return switch (facing) {
            case field_11043 -> chestType == class_2745.field_12574 ? class_2350.field_11034 : class_2350.field_11039;
            case field_11039 -> chestType == class_2745.field_12574 ? class_2350.field_11043 : class_2350.field_11035;
            case field_11034 -> chestType == class_2745.field_12574 ? class_2350.field_11035 : class_2350.field_11043;
            case field_11035 -> chestType == class_2745.field_12574 ? class_2350.field_11039 : class_2350.field_11034;
            default -> null;
        };
    }

    private static void scheduleValidation(class_3218 level, class_2338 pos, class_2338 relativePos, class_2680 expectedState, class_2745 newType) {
        CoreProtect plugin = CoreProtect.getInstance();
        if (plugin == null) {
            return;
        }

        // The key is captured now and compared when the task runs, so the update is skipped if the
        // block at pos changed id or properties in between.
        String expectedKey = stateKey(expectedState);
        // The delayed executor fires on a background thread, and the world read and write happen
        // only inside plugin.runTask.
        CompletableFuture.delayedExecutor(VALIDATION_DELAY_MS, TimeUnit.MILLISECONDS).execute(() -> plugin.runTask(() -> {
            try {
                class_2680 current = level.method_8320(pos);
                if (!(current.method_26204() instanceof class_2281) || !stateKey(current).equals(expectedKey)) {
                    return;
                }

                class_2680 relativeState = level.method_8320(relativePos);
                if (!(relativeState.method_26204() instanceof class_2281) || !relativeState.method_28498(class_2281.field_10770)) {
                    return;
                }
                // Leaves the partner alone if it already has the target type.
                if (relativeState.method_11654(class_2281.field_10770) == newType) {
                    return;
                }

                // Only the type property changes. All other properties of the partner's current
                // state are kept, and the result is written with flag 3.
                class_2680 updated = relativeState.method_11657(class_2281.field_10770, newType);
                level.method_8652(relativePos, updated, 3);
            }
            catch (RuntimeException ignored) {
                // World state can change before the delayed validation runs.
            }
        }));
    }

    /**
     * A null state gives "", which can never equal a real key. A missing registry id falls back to
     * the "air" id, and the whole key is lowercased.
     */
    private static String stateKey(class_2680 state) {
        if (state == null) {
            return "";
        }
        String properties = FabricBlockStates.properties(state);
        String blockId = Objects.requireNonNullElse(class_7923.field_41175.method_10221(state.method_26204()), class_2960.method_60656("air")).toString();
        return (blockId + "|" + properties).toLowerCase(Locale.ROOT);
    }
}
