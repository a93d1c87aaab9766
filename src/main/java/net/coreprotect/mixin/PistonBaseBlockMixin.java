/*
 * Records piston moves made by method_11481. When that method reaches its construction of
 * class_2674, a batch is built from a second class_2674 with the same arguments and pushed per
 * thread. The batch lists blocks to destroy, blocks to move with their destinations, and the
 * states at the front and destination cells. At RETURN the batch is popped and passed to
 * FabricEnvironmentalEvents.logPistonMoves only if the method returned true on a class_3218.
 */
package net.coreprotect.mixin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.coreprotect.event.FabricEnvironmentalEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2665;
import net.minecraft.class_2674;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_2665.class)
public abstract class PistonBaseBlockMixin {

    /**
     * A per-thread stack pairs each snapshot with its own RETURN, even when moveBlocks calls
     * nest.
     */
    @Unique
    private static final ThreadLocal<Deque<FabricEnvironmentalEvents.PistonMoveBatch>> coreprotect$pistonMoves =
            ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(method = "method_11481", at = @At(value = "NEW", target = "net/minecraft/class_2674")) // moveBlocks
    private void coreprotect$capturePistonMoves(class_1937 level, class_2338 pos, class_2350 direction,
                                                boolean extending, CallbackInfoReturnable<Boolean> cir) {
        coreprotect$pistonMoves.get().push(snapshotPistonMoves(level, pos, direction, extending));
    }

    @Inject(method = "method_11481", at = @At("RETURN")) // moveBlocks
    private void coreprotect$logPistonMoves(class_1937 level, class_2338 pos, class_2350 direction,
                                            boolean extending, CallbackInfoReturnable<Boolean> cir) {
        Deque<FabricEnvironmentalEvents.PistonMoveBatch> snapshots = coreprotect$pistonMoves.get();
        // An empty stack yields the EMPTY batch instead of throwing on pop.
        FabricEnvironmentalEvents.PistonMoveBatch batch = snapshots.isEmpty()
                ? FabricEnvironmentalEvents.PistonMoveBatch.EMPTY
                : snapshots.pop();
        // The thread-local is cleared once the outermost call has its batch.
        if (snapshots.isEmpty()) {
            coreprotect$pistonMoves.remove();
        }
        // The batch is popped before this check, so a failed move or a non-server level still
        // discards it.
        if (!cir.getReturnValueZ() || !(level instanceof class_3218 serverLevel)) {
            return;
        }

        FabricEnvironmentalEvents.logPistonMoves(serverLevel, batch);
    }

    @Unique
    private static FabricEnvironmentalEvents.PistonMoveBatch snapshotPistonMoves(
            class_1937 level,
            class_2338 pos,
            class_2350 direction,
            boolean extending
    ) {
        // Null arguments or a level other than class_3218 produce nothing to log.
        if (!(level instanceof class_3218) || pos == null || direction == null) {
            return FabricEnvironmentalEvents.PistonMoveBatch.EMPTY;
        }

        // A separate resolver reads the world without touching the one the hooked method builds;
        // if method_11537 returns false, nothing is recorded.
        class_2674 resolver = new class_2674(level, pos, direction, extending);
        if (!resolver.method_11537()) {
            return FabricEnvironmentalEvents.PistonMoveBatch.EMPTY;
        }

        List<FabricEnvironmentalEvents.PistonMove> moves = new ArrayList<>();
        List<FabricEnvironmentalEvents.PistonCheck> checks = new ArrayList<>();
        // The cell directly in front of the piston is recorded as a check with its current state.
        class_2338 front = pos.method_10093(direction);
        class_2680 frontState = level.method_8320(front);
        if (frontState != null) {
            checks.add(new FabricEnvironmentalEvents.PistonCheck(front.method_10062(), frontState));
        }
        // Destroyed positions are stored with a null destination and the flag true; states for
        // which method_26215 is true are skipped.
        for (class_2338 destroyPos : resolver.method_11536()) {
            class_2680 state = level.method_8320(destroyPos);
            if (state != null && !state.method_26215()) {
                moves.add(new FabricEnvironmentalEvents.PistonMove(destroyPos.method_10062(), state, null, true));
            }
        }

        // Each source's destination is one step along the resolver's own direction, e.g. (0,64,0)
        // pushed east goes to (1,64,0), and the destination's current state is recorded as a
        // check.
        class_2350 pushDirection = resolver.method_35299();
        for (class_2338 from : resolver.method_11541()) {
            class_2680 state = level.method_8320(from);
            if (state == null || state.method_26215()) {
                continue;
            }

            class_2338 to = from.method_10093(pushDirection);
            class_2680 toState = level.method_8320(to);
            if (toState != null) {
                checks.add(new FabricEnvironmentalEvents.PistonCheck(to.method_10062(), toState));
            }
            moves.add(new FabricEnvironmentalEvents.PistonMove(from.method_10062(), state, to.method_10062(), false));
        }

        // Immutable copies keep the batch fixed between the capture and RETURN hooks.
        return new FabricEnvironmentalEvents.PistonMoveBatch(List.copyOf(checks), List.copyOf(moves));
    }

}
