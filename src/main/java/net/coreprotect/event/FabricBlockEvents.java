/*
 * Records block changes made by players on a Fabric server and answers inspect-mode clicks with
 * history lookups. Break callbacks log at once, but use callbacks only snapshot the target block
 * and queue a pending record, because UseBlockCallback fires before the game has applied the use.
 * At the end of every server tick the flush methods drain those queues, re-read each position,
 * compare it with the stored before state, and log only real changes. When a player is inspecting,
 * the click starts a lookup and the event is cancelled or consumed instead, and repeated hits on
 * one spot within a short window are absorbed. The public log methods are entry points for callers
 * outside this class.
 */
package net.coreprotect.event;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.database.InteractCache;
import net.coreprotect.fabric.adapter.FabricAdapters;
import net.coreprotect.lookup.FabricLookupExecutor;
import net.coreprotect.message.Messages;
import net.coreprotect.permission.Permissions;
import net.coreprotect.platform.FabricPlatformSender;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.DuplicateSuppression;
import net.coreprotect.util.FabricDoubleBlockSupport;
import net.coreprotect.util.FabricInteractBlocks;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1755;
import net.minecraft.class_1769;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2272;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2510;
import net.minecraft.class_2533;
import net.minecraft.class_2586;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_3715;
import net.minecraft.class_3722;
import net.minecraft.class_3922;
import net.minecraft.class_3965;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8170;

/**
 * Static-only holder: every queue, map and timing window below is static, so the event callbacks
 * and the end-of-tick handler share the same state without any instance.
 */
public final class FabricBlockEvents {

    /**
     * Placement attempts from captureBlockPlace, each holding the block state at the target before
     * the use; flushPendingPlacements later compares that with the current state.
     */
    private static final Queue<PendingPlacement> PENDING_PLACEMENTS = new ConcurrentLinkedQueue<>();
    /**
     * Snapshots of the non-air neighbours around a broken block, filled by
     * captureNaturalBreakCandidates and consumed by flushPendingNaturalBreaks.
     */
    private static final Queue<PendingNaturalBreak> PENDING_NATURAL_BREAKS = new ConcurrentLinkedQueue<>();
    /**
     * Book insertions queued by captureLecternBookPlacement; flushPendingLecternBooks confirms
     * them once the block entity holds the book.
     */
    private static final Queue<PendingLecternBook> PENDING_LECTERN_BOOKS = new ConcurrentLinkedQueue<>();
    /**
     * State changes queued by captureCampfireChange, each with the before state, the acting player
     * and a one-count copy of the held item.
     */
    private static final Queue<PendingCampfireChange> PENDING_CAMPFIRE_CHANGES = new ConcurrentLinkedQueue<>();
    /**
     * Extinguish attempts queued by captureLightableExtinguish, holding the state that was lit at
     * the time of the click.
     */
    private static final Queue<PendingLightableChange> PENDING_LIGHTABLE_CHANGES = new ConcurrentLinkedQueue<>();
    /**
     * Brush uses queued with the block type and the millisecond time of the click, so the flush
     * can wait before judging the result.
     */
    private static final Queue<PendingBrushReveal> PENDING_BRUSH_REVEALS = new ConcurrentLinkedQueue<>();
    /**
     * Candle-on-cake attempts, holding the registry id of the block expected to appear once the
     * use succeeds.
     */
    private static final Queue<PendingCandleCakePlace> PENDING_CANDLE_CAKE_PLACES = new ConcurrentLinkedQueue<>();
    /**
     * Latest player click per locationKey on a class_2246.field_10081 block; resolveDragonEggActor
     * removes an entry when it reads it, and the tick cleanup drops entries older than the TTL.
     */
    private static final ConcurrentMap<String, DragonEggClick> DRAGON_EGG_CLICKS = new ConcurrentHashMap<>();
    /**
     * Last logged brush reveal per actor, world and position key, used to enforce a 5000 ms gap
     * between reveals logged at the same spot.
     */
    private static final ConcurrentMap<String, BrushRevealCooldown> SUSPICIOUS_BRUSH_COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Caps how many entries one flush call polls. For example, a burst of 5000 queued placements
     * is handled as 4096 this tick and 904 on the next, because the rest stay queued.
     */
    private static final int MAX_PENDING_PLACEMENTS_PER_TICK = 4096;
    private static final int MAX_PENDING_NATURAL_BREAKS_PER_TICK = 4096;
    private static final int MAX_PENDING_SPECIAL_BLOCKS_PER_TICK = 4096;
    /**
     * Window in which a repeated block_interaction on the same actor, world and position is
     * suppressed.
     */
    private static final long INTERACTION_DEDUP_MILLIS = 500L;
    /**
     * Window in which a repeated inspect by the same player at the same position is absorbed
     * without starting another lookup.
     */
    private static final long INSPECT_DEDUP_MILLIS = 250L;
    /**
     * Maximum age of a DragonEggClick that can still be credited to a player.
     */
    private static final long DRAGON_EGG_CLICK_TTL_MILLIS = 1000L;
    /**
     * One lookup executor shared by every inspect path: block, container, interaction and sign.
     */
    private static final FabricLookupExecutor INSPECT_LOOKUP = new FabricLookupExecutor();
    /**
     * Last click time per actor, world and position key for block_interaction; the time is updated
     * on every click, including suppressed ones.
     */
    private static final Map<String, Long> RECENT_INTERACTIONS = new ConcurrentHashMap<>();
    /**
     * Last inspect time per player, world and position key; recentlyInspected prunes entries older
     * than INSPECT_DEDUP_MILLIS on each call.
     */
    private static final Map<String, Long> RECENT_INSPECTS = new ConcurrentHashMap<>();

    private FabricBlockEvents() {
    }

    /**
     * Must be called once during startup to hook the callbacks. The end-of-tick handler runs after
     * the tick's interactions have been processed, which is why queued entries can compare their
     * stored before state with what is now in the level.
     */
    public static void register() {
        AttackBlockCallback.EVENT.register(FabricBlockEvents::inspectBlockAttack);
        PlayerBlockBreakEvents.BEFORE.register(FabricBlockEvents::inspectBlockBreak);
        PlayerBlockBreakEvents.AFTER.register(FabricBlockEvents::logBlockBreak);
        UseBlockCallback.EVENT.register(FabricBlockEvents::captureBlockPlace);
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Placements are flushed before sign decorations, so a sign placed this tick has gone
            // through FabricSignEvents.logPlaceAt before its decorations are flushed.
            flushPendingPlacements();
            flushPendingLecternBooks();
            flushPendingCampfireChanges();
            flushPendingLightableChanges();
            flushPendingBrushReveals();
            flushPendingCandleCakePlaces();
            FabricSignEvents.flushPendingDecorations();
            // Runs every tick so that stale egg clicks do not pile up when no teleport ever
            // consumes them.
            cleanupDragonEggClicks();
        });
    }

    /**
     * Attack hook. The click on an egg is recorded before inspection is considered. Fire on the
     * hit face is logged as broken, and a successful inspect returns success, which keeps the
     * attack from going further; otherwise the result is pass.
     */
    private static class_1269 inspectBlockAttack(class_1657 player, class_1937 level, class_1268 hand, class_2338 pos,
            class_2350 direction) {
        recordDragonEggClick(player, level, pos);
        if (level instanceof class_3218 serverLevel && player != null && pos != null && direction != null) {
            logFirePunch(serverLevel, player, pos, direction);
        }
        // The state is null when level or pos is null; inspect still rejects that case through its
        // own null and type checks.
        return inspect(level, player, pos, level == null || pos == null ? null : level.method_8320(pos))
                ? success() : pass();
    }

    /**
     * Before-break hook. Returning false cancels the break, which is how inspect mode keeps the
     * block in place while its history is shown. Otherwise it does bookkeeping that needs the
     * block still present and returns true to let the break go ahead.
     */
    private static boolean inspectBlockBreak(class_1937 level, class_1657 player, class_2338 pos, class_2680 state,
            class_2586 blockEntity) {
        if (inspect(level, player, pos, state)) {
            return false;
        }
        if (level instanceof class_3218 serverLevel && player != null && pos != null) {
            String actor = FabricEventSupport.actor(player);
            // Hands the actor to FabricEnvironmentalEvents for the column starting at the position
            // above, while the broken block is still there, so later changes in that column can be
            // attributed.
            FabricEnvironmentalEvents.seedGravityColumnAttribution(serverLevel, pos.method_10084(), actor);
            CoreProtectRuntime runtime = FabricEventSupport.runtime();
            CoreProtectConfig config = FabricEventSupport.config(runtime, serverLevel);
            if (runtime != null && config != null && config.blockBreakEnabled() && state != null && !state.method_26215()
                    && !FabricEventSupport.isBlacklisted(runtime, actor, FabricEventSupport.blockType(state))) {
                // Runs before removal, so FabricAdjacentBreakSupport sees the neighbours in the
                // state they had while still attached to the unbroken block.
                FabricAdjacentBreakSupport.processAdjacentBreaks(serverLevel, pos, state, actor, player,
                        config.naturalBreakEnabled(), FabricAdjacentBreakSupport.SCAN_NONE);
            }
        }
        return true;
    }

    /**
     * After-break hook: the state and blockEntity are the ones the event passes for the removed
     * block. Returns without logging when logging is off, when level.method_8608() is true, when
     * any argument is missing, or when the state is air.
     */
    private static void logBlockBreak(class_1937 level, class_1657 player, class_2338 pos, class_2680 state,
            class_2586 blockEntity) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockBreakEnabled() || level == null || level.method_8608()
                || player == null || pos == null || state == null || state.method_26215()) {
            return;
        }

        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor, FabricEventSupport.blockType(state))) {
            return;
        }
        // Maps a two-part block onto the position and state it is logged under, so breaking either
        // half produces one record at the same place.
        FabricDoubleBlockSupport.BlockTarget target = FabricDoubleBlockSupport.normalizeBreakTarget(level, pos, state);
        if (target == null || target.pos() == null || target.state() == null || target.state().method_26215()) {
            return;
        }
        // Container contents, sign text and any lectern book are logged from the still-available
        // blockEntity before the block itself.
        if (level instanceof class_3218 serverLevel) {
            FabricContainerEvents.logContainerBreak(serverLevel, player, target.pos(), target.state(), blockEntity);
            FabricSignEvents.logBreakAt(serverLevel, actor, target.pos(), blockEntity);
            logLecternBookBreak(serverLevel, actor, target.pos(), target.state(), blockEntity);
        }
        String world = FabricEventSupport.worldName(level);
        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "block_break", world, target.pos().method_10263(),
                target.pos().method_10264(), target.pos().method_10260(), FabricEventSupport.blockData(target.state(),
                        blockEntity)));
        // Stores the break in the runtime cache keyed by world and coordinates, alongside the
        // database record.
        FabricEventSupport.recordBlockBreakCache(runtime, world, target.pos().method_10263(), target.pos().method_10264(),
                target.pos().method_10260(), actor, target.state());
        // Actors starting with "#", such as the "#entity" placeholder from resolveDragonEggActor,
        // are not players, so recorded spread at the spot is kept.
        if (!actor.startsWith("#")) {
            DuplicateSuppression.clearSpreadAt(world, target.pos());
        }
        // A waterlogged block leaves its liquid behind, so that liquid gets its own record.
        if (level instanceof class_3218 serverLevel && isWaterlogged(target.state())) {
            FabricLiquidEvents.logWaterloggedBlockBreak(serverLevel, actor, target.pos());
        }
        // A class_2246.field_10295 block broken without the enchantment checked by hasSilkTouch
        // gets an extra record through logIceMeltWater.
        if (level instanceof class_3218 serverLevel && target.state().method_27852(class_2246.field_10295)
                && !hasSilkTouch(player)) {
            FabricAdjacentBreakSupport.logIceMeltWater(runtime, config, serverLevel, actor, target.pos());
        }
    }

    /**
     * Looks up the enchantment holder for class_1893.field_9099 in the server level's registries
     * and reads its level on player.method_6047(). Any level above 0 counts. A player without a
     * class_3218 level returns false.
     */
    private static boolean hasSilkTouch(class_1657 player) {
        if (player == null || !(player.method_73183() instanceof class_3218 serverLevel)) {
            return false;
        }
        class_6880<class_1887> silkTouch = serverLevel.method_30349().method_30530(class_7924.field_41265)
                .method_46747(class_1893.field_9099);
        return class_1890.method_8225(silkTouch, player.method_6047()) > 0;
    }

    /**
     * Use hook with two jobs. First it gives inspect mode the chance to consume the click. Then it
     * records side effects of the use (special blocks, container opens, buckets, fire starters)
     * and queues a placement snapshot for block items. Apart from inspection, it always returns
     * pass, so the game still carries out the use.
     */
    private static class_1269 captureBlockPlace(class_1657 player, class_1937 level, class_1268 hand,
            class_3965 hitResult) {
        class_1269 inspectResult = inspectBlockUse(player, level, hand, hitResult);
        // A non-pass result means an inspect lookup handled the click, so nothing is logged and
        // that result is returned as is.
        if (!FabricAdapters.get().isInteractionPass(inspectResult)) {
            return inspectResult;
        }
        if (!(level instanceof class_3218 serverLevel) || player == null || hand == null || hitResult == null) {
            return pass();
        }
        class_2338 targetPos = hitResult.method_17777();
        // Runs for every use, whether or not the held item places anything, since many special
        // interactions involve an empty hand or a non-block item.
        captureSpecialInteraction(serverLevel, player, hand, hitResult);
        FabricContainerEvents.recordPossibleOpen(player, serverLevel, targetPos, serverLevel.method_8320(targetPos),
                serverLevel.method_8321(targetPos));
        FabricLiquidEvents.captureBucketUse(serverLevel, player, player.method_5998(hand), hitResult);

        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, serverLevel);
        if (runtime == null || config == null || !config.blockPlaceEnabled()) {
            return pass();
        }

        String actor = FabricEventSupport.actor(player);
        class_1799 stack = player.method_5998(hand);
        // For class_1802.field_8884 or field_8814, the position next to the clicked face is seeded
        // with the actor and the default class_2246.field_10036 state, so fire appearing there can
        // be credited to the player.
        if (stack != null && !stack.method_7960()
                && (stack.method_31574(class_1802.field_8884) || stack.method_31574(class_1802.field_8814))) {
            class_2338 ignitePos = hitResult.method_17777().method_10093(hitResult.method_17780());
            FabricEnvironmentalEvents.seedPlayerFireIgnite(serverLevel, ignitePos, actor,
                    class_2246.field_10036.method_9564());
        }
        class_2680 clickedState = serverLevel.method_8320(hitResult.method_17777());
        // Without a class_1747 item nothing can be placed, so the click can only count as an
        // interaction with the clicked block.
        if (stack == null || stack.method_7960() || !(stack.method_7909() instanceof class_1747)) {
            if (FabricInteractBlocks.isInteractBlock(clickedState)) {
                logInteraction(serverLevel, player, hitResult.method_17777(), clickedState);
            }
            return pass();
        }

        class_1750 context = new class_1750(player, hand, stack, hitResult);
        // class_1750.method_7716() false means this context cannot place; the click is treated
        // like a plain interaction.
        if (!context.method_7716()) {
            if (FabricInteractBlocks.isInteractBlock(clickedState)) {
                logInteraction(serverLevel, player, hitResult.method_17777(), clickedState);
            }
            return pass();
        }

        class_2338 placePos = context.method_8037();
        if (placePos == null) {
            return pass();
        }
        // The predicted state is used only for the blacklist check and gravity seeding; the logged
        // state is read from the level during the flush.
        class_2680 placedState = ((class_1747) stack.method_7909()).method_7711().method_9605(context);
        if (placedState != null
                && FabricEventSupport.isBlacklisted(runtime, actor, FabricEventSupport.blockType(placedState))) {
            return pass();
        }
        if (placedState != null) {
            FabricEnvironmentalEvents.seedGravityAttribution(serverLevel, placePos, placedState, actor);
        }
        // The before snapshot is taken now, while the target is unchanged; flushPendingPlacements
        // logs only if the state differs by the end of the tick.
        class_2680 before = serverLevel.method_8320(placePos);
        PENDING_PLACEMENTS.add(new PendingPlacement(serverLevel, placePos.method_10062(), before, actor,
                FabricEventSupport.worldName(serverLevel), stack.method_7972()));
        return pass();
    }

    /**
     * Public entry point, only for a class_1657 entity on a class_3218 level and a
     * class_2246.field_10362 state. It logs the block above as broken unless it is air or
     * class_2246.field_10543, then the trampled block as broken. When place logging is enabled it
     * also logs class_2246.field_10566's default state as placed at the same position, with one
     * shared timestamp for all records.
     */
    public static void logFarmlandTrample(class_1297 entity, class_2680 state, class_1937 level, class_2338 pos) {
        if (!(entity instanceof class_1657 player) || !(level instanceof class_3218 serverLevel) || state == null
                || pos == null || !state.method_27852(class_2246.field_10362)) {
            return;
        }
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockBreakEnabled()) {
            return;
        }
        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        String world = FabricEventSupport.worldName(serverLevel);
        long now = System.currentTimeMillis();
        class_2338 above = pos.method_10084();
        class_2680 crop = serverLevel.method_8320(above);
        if (!crop.method_26215() && !crop.method_27852(class_2246.field_10543)) {
            runtime.log(new LogEntry(now, actor, "block_break", world, above.method_10263(), above.method_10264(),
                    above.method_10260(), FabricEventSupport.blockData(crop)));
        }
        runtime.log(new LogEntry(now, actor, "block_break", world, pos.method_10263(), pos.method_10264(),
                pos.method_10260(), FabricEventSupport.blockData(state)));
        if (config.blockPlaceEnabled()) {
            runtime.log(new LogEntry(now, actor, "block_place", world, pos.method_10263(), pos.method_10264(),
                    pos.method_10260(), FabricEventSupport.blockData(class_2246.field_10566.method_9564())));
        }
    }

    /**
     * Public entry point for a block moving from fromPos to toPos. The break at the old spot and
     * the place at the new spot are each gated by their own config flag, and both use the actor
     * from resolveDragonEggActor.
     */
    public static void logDragonEggTeleport(class_1937 level, class_2338 fromPos, class_2680 before, class_2338 toPos,
            class_2680 after) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !(level instanceof class_3218 serverLevel) || fromPos == null
                || toPos == null || before == null || after == null) {
            return;
        }
        // Falls back to "#entity" when no player click at fromPos is at most
        // DRAGON_EGG_CLICK_TTL_MILLIS old.
        String actor = resolveDragonEggActor(serverLevel, fromPos);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        String world = FabricEventSupport.worldName(serverLevel);
        long now = System.currentTimeMillis();
        if (config.blockBreakEnabled()) {
            runtime.log(new LogEntry(now, actor, "block_break", world, fromPos.method_10263(), fromPos.method_10264(),
                    fromPos.method_10260(), FabricEventSupport.blockData(before)));
        }
        if (config.blockPlaceEnabled()) {
            runtime.log(new LogEntry(now, actor, "block_place", world, toPos.method_10263(), toPos.method_10264(),
                    toPos.method_10260(), FabricEventSupport.blockData(after)));
        }
    }

    /**
     * Public entry point that records a pot content swap. It is gated by item transactions rather
     * than block logging, and does nothing when before equals after.
     */
    public static void logFlowerPotChange(class_3218 level, class_1657 player, class_2338 pos, class_2680 before,
            class_2680 after) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.itemTransactionsEnabled() || level == null || player == null
                || pos == null || before == null || after == null || before.equals(after)) {
            return;
        }
        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        String world = FabricEventSupport.worldName(level);
        long now = System.currentTimeMillis();
        // The old and new states are checked separately. Swapping one non-air state for another
        // gives a break followed by a place, while emptying gives only the break.
        if (!before.method_26215()
                && !FabricEventSupport.isBlacklisted(runtime, actor, FabricEventSupport.blockType(before))) {
            runtime.log(new LogEntry(now, actor, "block_break", world, pos.method_10263(), pos.method_10264(),
                    pos.method_10260(), FabricEventSupport.blockData(before)));
        }
        if (!after.method_26215()
                && !FabricEventSupport.isBlacklisted(runtime, actor, FabricEventSupport.blockType(after))) {
            runtime.log(new LogEntry(now, actor, "block_place", world, pos.method_10263(), pos.method_10264(),
                    pos.method_10260(), FabricEventSupport.blockData(after, level.method_8321(pos))));
        }
    }

    /**
     * Dispatches one use to every special-block capture. Each helper checks its own block type and
     * returns early when it does not apply, so at most the matching ones queue anything.
     */
    private static void captureSpecialInteraction(class_3218 level, class_1657 player, class_1268 hand,
            class_3965 hitResult) {
        if (level == null || player == null || hand == null || hitResult == null) {
            return;
        }
        class_2338 pos = hitResult.method_17777();
        class_2680 state = level.method_8320(pos);
        if (state == null || state.method_26215()) {
            return;
        }
        recordDragonEggClick(player, level, pos, state);
        // The shelf adapter reports whether it handled the click; only when it did not is the
        // generic direct-container capture tried, which keeps one click from being logged twice.
        if (!captureShelfInteraction(level, player, pos, state, hitResult)) {
            FabricContainerEvents.captureDirectContainerInteraction(level, player, pos, state);
        }
        captureLecternBookPlacement(level, player, hand, pos, state);
        captureCampfireChange(level, player, hand, pos, state);
        captureCakeInteraction(level, player, hand, pos, state);
        captureLightableExtinguish(level, player, hand, pos, state);
        captureSignDecoration(level, player, hand, pos, state);
        captureBrushReveal(level, player, hand, pos, state);
    }

    /**
     * Only server players using a class_2246.field_10183 block are handled. The candle branch
     * needs the state's class_2272.field_10739 value to be 0 and the held item to carry tag
     * class_3489.field_26989. Every other use goes to InteractCache.recordCake.
     */
    private static void captureCakeInteraction(class_3218 level, class_1657 player, class_1268 hand, class_2338 pos,
            class_2680 state) {
        if (level == null || !(player instanceof class_3222 serverPlayer) || hand == null || pos == null
                || state == null || !state.method_27852(class_2246.field_10183)) {
            return;
        }
        class_1799 handStack = player.method_5998(hand);
        if (state.method_28498(class_2272.field_10739) && state.method_11654(class_2272.field_10739) == 0
                && handStack != null && !handStack.method_7960()
                && handStack.method_31573(class_3489.field_26989)) {
            captureCandleCakePlacement(level, player, pos, state, handStack);
            return;
        }
        InteractCache.recordCake(serverPlayer, pos, state);
    }

    /**
     * Derives the expected result block from the candle item's registry id by appending "_cake" to
     * its path in the same namespace. For example, "example:red_candle" becomes
     * "example:red_candle_cake". The entry is queued only if the block registry contains that id.
     */
    private static void captureCandleCakePlacement(class_3218 level, class_1657 player, class_2338 pos,
            class_2680 state, class_1799 candle) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockPlaceEnabled() || level == null || player == null
                || pos == null || state == null || candle == null || candle.method_7960()) {
            return;
        }
        class_2960 candleId = class_7923.field_41178.method_10221(candle.method_7909());
        if (candleId == null) {
            return;
        }
        class_2960 cakeId = class_2960.method_60655(candleId.method_12836(), candleId.method_12832() + "_cake");
        if (!class_7923.field_41175.method_10250(cakeId)) {
            return;
        }
        PENDING_CANDLE_CAKE_PLACES.add(new PendingCandleCakePlace(level, pos.method_10062(),
                FabricEventSupport.actor(player), FabricEventSupport.worldName(level), cakeId.toString()));
    }

    /**
     * Delegates to the platform adapter so version-specific shelf handling stays outside this
     * class; true means the click was logged there.
     */
    private static boolean captureShelfInteraction(class_3218 level, class_1657 player, class_2338 pos,
            class_2680 state, class_3965 hitResult) {
        return FabricAdapters.get().captureShelfInteraction(level, player, pos, state, hitResult);
    }

    /**
     * Queues only when the block is class_2246.field_16330, its class_3715.field_17366 value is
     * not TRUE, and the held stack passes isLecternBook. The block-type check must come first,
     * because reading field_17366 from a state without it would throw.
     */
    private static void captureLecternBookPlacement(class_3218 level, class_1657 player, class_1268 hand,
            class_2338 pos, class_2680 state) {
        if (!state.method_27852(class_2246.field_16330)
                || Boolean.TRUE.equals(state.method_11654(class_3715.field_17366))) {
            return;
        }
        class_1799 stack = player.method_5998(hand);
        if (!isLecternBook(stack)) {
            return;
        }
        // A one-count stack from method_46651(1) is stored because only one item is recorded per
        // insertion, whatever the stack size.
        PENDING_LECTERN_BOOKS.add(new PendingLecternBook(level, pos.method_10062(), FabricEventSupport.actor(player),
                stack.method_46651(1), FabricEventSupport.worldName(level)));
    }

    /**
     * Logs a "remove" item change tagged "source=break" when a broken lectern still held a
     * qualifying book, so the book's disappearance is recorded along with the block.
     */
    private static void logLecternBookBreak(class_3218 level, String actor, class_2338 pos, class_2680 state,
            class_2586 blockEntity) {
        if (level == null || actor == null || actor.isBlank() || pos == null || state == null
                || !state.method_27852(class_2246.field_16330) || !(blockEntity instanceof class_3722 lectern)) {
            return;
        }
        class_1799 book = lectern.method_17520();
        if (isLecternBook(book)) {
            FabricContainerEvents.logEntityItemChange(actor, level, pos, "minecraft:lectern",
                    book.method_46651(1), "remove", 0, "source=break");
        }
    }

    /**
     * Queues every use of a class_3922 block that has class_3922.field_17352. Whether anything
     * changed is decided at flush time; a null hand stack is stored as class_1799.field_8037, so
     * the flush never sees null.
     */
    private static void captureCampfireChange(class_3218 level, class_1657 player, class_1268 hand, class_2338 pos,
            class_2680 state) {
        if (!(state.method_26204() instanceof class_3922) || !state.method_28498(class_3922.field_17352)) {
            return;
        }
        class_1799 stack = player.method_5998(hand);
        PENDING_CAMPFIRE_CHANGES.add(new PendingCampfireChange(level, pos.method_10062(), state,
                FabricEventSupport.actor(player), player instanceof class_3222 serverPlayer ? serverPlayer : null,
                stack == null ? class_1799.field_8037 : stack.method_46651(1), FabricEventSupport.worldName(level)));
    }

    /**
     * Inspect-mode use handling, tried in a fixed order: sign text, container contents (when
     * container logging is on), interaction history, the clicked block when holding a class_1755
     * item, the spot a block item would place at, and finally the position beside the clicked
     * face. The first that starts a lookup decides the result; pass means nothing was inspected.
     */
    private static class_1269 inspectBlockUse(class_1657 player, class_1937 level, class_1268 hand,
            class_3965 hitResult) {
        if (!isInspecting(level, player) || hitResult == null) {
            return pass();
        }

        class_2338 clickedPos = hitResult.method_17777();
        class_2680 clickedState = level == null || clickedPos == null ? null : level.method_8320(clickedPos);
        if (isSignBlock(clickedState) && inspectSign(level, player, clickedPos, clickedState)) {
            return success();
        }

        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (config != null && config.containerTransactionsEnabled()
                && FabricContainerEvents.isLikelyContainer(clickedState, level == null || clickedPos == null ? null
                        : level.method_8321(clickedPos))
                && inspectContainer(level, player, clickedPos, clickedState)) {
            return success();
        }
        if (FabricInteractBlocks.isInteractBlock(clickedState)
                && inspectInteraction(level, player, clickedPos, clickedState)) {
            // For blocks that FabricInteractBlocks deems safe, the lookup runs but pass is
            // returned unless the player is sneaking (method_5715), so the block's normal use
            // still goes ahead.
            return FabricInteractBlocks.isSafeInteractBlock(clickedState) && !player.method_5715() ? pass()
                    : success();
        }
        if (hand != null && clickedPos != null) {
            class_1799 useStack = player.method_5998(hand);
            if (useStack != null && !useStack.method_7960() && useStack.method_7909() instanceof class_1755
                    && inspect(level, player, clickedPos, clickedState)) {
                return success();
            }
        }
        // With a block item, the lookup targets the position the item would place at, which can
        // differ from the clicked block when that block is replaceable.
        if (level instanceof class_3218 serverLevel && hand != null) {
            class_1799 stack = player.method_5998(hand);
            if (stack != null && !stack.method_7960() && stack.method_7909() instanceof class_1747) {
                class_1750 context = new class_1750(player, hand, stack, hitResult);
                class_2338 placePos = context.method_8037();
                if (context.method_7716() && placePos != null
                        && inspect(serverLevel, player, placePos, serverLevel.method_8320(placePos))) {
                    return success();
                }
            }
        }

        // Fallback: inspects the position beside the clicked face, where a placement would
        // normally land.
        class_2338 adjacentPos = clickedPos == null ? null : clickedPos.method_10093(hitResult.method_17780());
        if (inspect(level, player, adjacentPos,
                level == null || adjacentPos == null ? null : level.method_8320(adjacentPos))) {
            return success();
        }
        return pass();
    }

    /**
     * Adapter-provided result that lets the game continue processing the event.
     */
    private static class_1269 pass() {
        return FabricAdapters.get().interactionPass();
    }

    /**
     * Adapter-provided result that marks the event as handled and stops further processing.
     */
    private static class_1269 success() {
        return FabricAdapters.get().interactionSuccess();
    }

    /**
     * Logs a block_interaction at most once per INTERACTION_DEDUP_MILLIS per actor, world and
     * position. The timestamp is refreshed even when suppressed. For example, clicks at 0, 300,
     * 700 and 1300 ms log only at 0 and 1300, because 700 is compared with 300, not 0.
     */
    private static void logInteraction(class_1937 level, class_1657 player, class_2338 pos, class_2680 state) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.playerInteractionsEnabled()) {
            return;
        }
        if (level == null || level.method_8608() || player == null || pos == null || state == null
                || state.method_26215()) {
            return;
        }

        // For doors, the position is moved to the lower half so both halves share one key and one
        // record; the state is re-read there.
        class_2338 logPos = normalizeInteractionPos(level, pos, state);
        class_2680 logState = level.method_8320(logPos);
        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        String world = FabricEventSupport.worldName(level);
        String key = actor + "|" + world + "|" + logPos.method_10263() + "|" + logPos.method_10264() + "|"
                + logPos.method_10260() + "|block_interaction";
        long now = System.currentTimeMillis();
        Long previous = RECENT_INTERACTIONS.put(key, now);
        // The non-negative check keeps a clock that went backwards from suppressing logs.
        if (previous != null && now - previous >= 0L && now - previous < INTERACTION_DEDUP_MILLIS) {
            return;
        }

        runtime.log(new LogEntry(now, actor, "block_interaction", world, logPos.method_10263(), logPos.method_10264(),
                logPos.method_10260(), FabricEventSupport.blockData(logState)));
    }

    /**
     * If the block is a door type and the block below (method_10074) has the same type, the lower
     * position is returned; otherwise pos is unchanged. Clicking the upper half of a two-block
     * door therefore resolves to its lower half.
     */
    private static class_2338 normalizeInteractionPos(class_1937 level, class_2338 pos, class_2680 state) {
        if (level == null || pos == null || state == null) {
            return pos;
        }
        String type = FabricEventSupport.blockType(state);
        if (!FabricInteractBlocks.isDoor(type)) {
            return pos;
        }
        class_2338 below = pos.method_10074();
        class_2680 belowState = level.method_8320(below);
        return type.equals(FabricEventSupport.blockType(belowState)) ? below : pos;
    }

    /**
     * Checks the neighbour on the attacked face; only a class_2246.field_10036 or field_22089
     * state there is logged as broken by the player.
     */
    private static void logFirePunch(class_3218 level, class_1657 player, class_2338 pos, class_2350 direction) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.blockBreakEnabled() || player == null || pos == null
                || direction == null) {
            return;
        }

        class_2338 firePos = pos.method_10093(direction);
        class_2680 fireState = level.method_8320(firePos);
        if (!fireState.method_27852(class_2246.field_10036) && !fireState.method_27852(class_2246.field_22089)) {
            return;
        }
        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "block_break", FabricEventSupport.worldName(level),
                firePos.method_10263(), firePos.method_10264(), firePos.method_10260(),
                FabricEventSupport.blockData(fireState)));
    }

    /**
     * Queues an extinguish only for a lightable state whose class_2741.field_12548 is TRUE, used
     * with an empty hand or an item tagged class_3489.field_42615. The flush checks whether the
     * value actually turned false.
     */
    private static void captureLightableExtinguish(class_3218 level, class_1657 player, class_1268 hand, class_2338 pos,
            class_2680 state) {
        if (level == null || player == null || hand == null || pos == null || state == null
                || !FabricAttachableBlockGroups.isLightable(state)) {
            return;
        }
        if (!state.method_28498(class_2741.field_12548)
                || !Boolean.TRUE.equals(state.method_11654(class_2741.field_12548))) {
            return;
        }
        class_1799 stack = player.method_5998(hand);
        boolean candleExtinguish = stack == null || stack.method_7960();
        boolean shovelExtinguish = stack != null && stack.method_31573(class_3489.field_42615);
        if (!candleExtinguish && !shovelExtinguish) {
            return;
        }
        PENDING_LIGHTABLE_CHANGES.add(new PendingLightableChange(level, pos.method_10062(), state,
                FabricEventSupport.actor(player), FabricEventSupport.worldName(level)));
    }

    /**
     * Only server players using a sign with a decoration item are considered, and the capture is
     * made only while the sign block entity reports method_49855() false.
     */
    private static void captureSignDecoration(class_3218 level, class_1657 player, class_1268 hand, class_2338 pos,
            class_2680 state) {
        if (!(player instanceof class_3222 serverPlayer) || hand == null || pos == null
                || !isSignBlock(state)) {
            return;
        }
        class_1799 stack = player.method_5998(hand);
        if (!isSignDecorationItem(stack)) {
            return;
        }
        class_2586 blockEntity = level.method_8321(pos);
        if (blockEntity instanceof class_2625 sign && !sign.method_49855()) {
            FabricSignEvents.captureDecoration(serverPlayer, pos);
        }
    }

    /**
     * Matches any class_1769 item plus three specific items; an empty or null stack never matches.
     */
    private static boolean isSignDecorationItem(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        return stack.method_7909() instanceof class_1769 || stack.method_31574(class_1802.field_20414)
                || stack.method_31574(class_1802.field_8794) || stack.method_31574(class_1802.field_28410);
    }

    /**
     * Queues a brush use on a class_8170 block while holding class_1802.field_42716, with the
     * click time that flushPendingBrushReveals waits on.
     */
    private static void captureBrushReveal(class_3218 level, class_1657 player, class_1268 hand, class_2338 pos,
            class_2680 state) {
        if (!(player instanceof class_3222 serverPlayer) || hand == null || pos == null || state == null
                || !(state.method_26204() instanceof class_8170)) {
            return;
        }
        class_1799 stack = player.method_5998(hand);
        if (stack == null || !stack.method_31574(class_1802.field_42716)) {
            return;
        }
        PENDING_BRUSH_REVEALS.add(new PendingBrushReveal(level, pos.method_10062(),
                FabricEventSupport.actor(serverPlayer), FabricEventSupport.blockType(state),
                FabricEventSupport.worldName(level), System.currentTimeMillis()));
    }

    /**
     * Generic inspect lookup. It returns false when not inspecting, when the player lacks
     * permission, or when no target is found, so the caller can go on with normal handling.
     * Otherwise it returns true, even when the lookup is skipped as a repeat, so the event is
     * still cancelled.
     */
    private static boolean inspect(class_1937 level, class_1657 player, class_2338 pos, class_2680 state) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null || !(level instanceof class_3218 serverLevel)
                || !(player instanceof class_3222 serverPlayer) || pos == null) {
            return false;
        }
        if (!runtime.inspectManager().isInspecting(player.method_5845())) {
            return false;
        }
        FabricPlatformSender sender = inspectSender(runtime, serverPlayer);
        if (sender == null) {
            return false;
        }

        // Normalizes two-part blocks so either half shows the same history position.
        FabricDoubleBlockSupport.BlockTarget target = FabricDoubleBlockSupport.normalizeInspectTarget(level, pos, state);
        class_2338 lookupPos = target.pos();
        class_2680 lookupState = target.state();
        if (lookupPos == null) {
            return false;
        }

        String world = FabricEventSupport.worldName(level);
        if (recentlyInspected(player.method_5845(), world, lookupPos)) {
            return true;
        }

        // The type is lowercased with Locale.ROOT so the result does not depend on the server's
        // default locale; a null state is reported as "unknown".
        String type = lookupState == null ? "unknown" : FabricEventSupport.blockType(lookupState);
        INSPECT_LOOKUP.inspect(sender, world, lookupPos.method_10263(), lookupPos.method_10264(),
                lookupPos.method_10260(), type.toLowerCase(Locale.ROOT));
        refreshInspectBlocks(sender, serverLevel, lookupPos);
        return true;
    }

    /**
     * Container variant. It does not normalize two-part blocks and also requires container logging
     * to be enabled, since otherwise there is no container history to show.
     */
    private static boolean inspectContainer(class_1937 level, class_1657 player, class_2338 pos, class_2680 state) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null || !(level instanceof class_3218) || !(player instanceof class_3222 serverPlayer)
                || pos == null) {
            return false;
        }
        if (!runtime.inspectManager().isInspecting(player.method_5845())) {
            return false;
        }
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (config == null || !config.containerTransactionsEnabled()) {
            return false;
        }
        FabricPlatformSender sender = inspectSender(runtime, serverPlayer);
        if (sender == null) {
            return false;
        }

        String world = FabricEventSupport.worldName(level);
        if (recentlyInspected(player.method_5845(), world, pos)) {
            return true;
        }

        String type = state == null ? "unknown" : FabricEventSupport.blockType(state);
        INSPECT_LOOKUP.inspectContainer(sender, world, pos.method_10263(), pos.method_10264(), pos.method_10260(),
                type.toLowerCase(Locale.ROOT));
        if (level instanceof class_3218 serverLevel) {
            refreshInspectBlocks(sender, serverLevel, pos);
        }
        return true;
    }

    /**
     * Interaction variant: normalized like inspect, but it asks the executor for interaction
     * history instead of block history.
     */
    private static boolean inspectInteraction(class_1937 level, class_1657 player, class_2338 pos, class_2680 state) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null || !(level instanceof class_3218 serverLevel)
                || !(player instanceof class_3222 serverPlayer) || pos == null) {
            return false;
        }
        if (!runtime.inspectManager().isInspecting(player.method_5845())) {
            return false;
        }
        FabricPlatformSender sender = inspectSender(runtime, serverPlayer);
        if (sender == null) {
            return false;
        }

        FabricDoubleBlockSupport.BlockTarget target = FabricDoubleBlockSupport.normalizeInspectTarget(level, pos, state);
        class_2338 lookupPos = target.pos();
        class_2680 lookupState = target.state();
        if (lookupPos == null) {
            return false;
        }

        String world = FabricEventSupport.worldName(level);
        if (recentlyInspected(player.method_5845(), world, lookupPos)) {
            return true;
        }

        String type = lookupState == null ? "unknown" : FabricEventSupport.blockType(lookupState);
        INSPECT_LOOKUP.inspectInteraction(sender, world, lookupPos.method_10263(), lookupPos.method_10264(),
                lookupPos.method_10260(), type.toLowerCase(Locale.ROOT));
        refreshInspectBlocks(sender, serverLevel, lookupPos);
        return true;
    }

    /**
     * Sign variant: it looks up sign history at the exact clicked position without normalization.
     */
    private static boolean inspectSign(class_1937 level, class_1657 player, class_2338 pos, class_2680 state) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null || !(level instanceof class_3218) || !(player instanceof class_3222 serverPlayer)
                || pos == null) {
            return false;
        }
        if (!runtime.inspectManager().isInspecting(player.method_5845())) {
            return false;
        }
        FabricPlatformSender sender = inspectSender(runtime, serverPlayer);
        if (sender == null) {
            return false;
        }

        String world = FabricEventSupport.worldName(level);
        if (recentlyInspected(player.method_5845(), world, pos)) {
            return true;
        }

        String type = state == null ? "unknown" : FabricEventSupport.blockType(state);
        INSPECT_LOOKUP.inspectSign(sender, world, pos.method_10263(), pos.method_10264(), pos.method_10260(),
                type.toLowerCase(Locale.ROOT));
        if (level instanceof class_3218 serverLevel) {
            refreshInspectBlocks(sender, serverLevel, pos);
        }
        return true;
    }

    /**
     * Builds a sender for the player and checks "coreprotect.inspect". If the check fails, inspect
     * mode is switched off for that player and a no-permission message is sent. Returning null
     * makes every inspect path return false.
     */
    private static FabricPlatformSender inspectSender(CoreProtectRuntime runtime, class_3222 player) {
        if (runtime == null || player == null) {
            return null;
        }
        FabricPlatformSender sender = new FabricPlatformSender(player.method_64396());
        if (Permissions.has(sender, "coreprotect.inspect", false)) {
            return sender;
        }

        runtime.inspectManager().disable(player.method_5845());
        sender.sendMessage(Messages.noPermission());
        return null;
    }

    /**
     * Refreshes the looked-up block and the six positions around it for the sender; it is called
     * only after a lookup has been started.
     */
    private static void refreshInspectBlocks(FabricPlatformSender sender, class_3218 level, class_2338 pos) {
        if (sender == null || level == null || pos == null) {
            return;
        }
        sender.refreshBlock(level, pos);
        sender.refreshBlock(level, pos.method_10095());
        sender.refreshBlock(level, pos.method_10072());
        sender.refreshBlock(level, pos.method_10078());
        sender.refreshBlock(level, pos.method_10067());
        sender.refreshBlock(level, pos.method_10084());
        sender.refreshBlock(level, pos.method_10074());
    }

    /**
     * Detects signs by the suffix of the block type string; air and null are never signs.
     */
    private static boolean isSignBlock(class_2680 state) {
        if (state == null || state.method_26215()) {
            return false;
        }
        String type = FabricEventSupport.blockType(state);
        return type.endsWith("_sign") || type.endsWith("_wall_sign") || type.endsWith("_hanging_sign")
                || type.endsWith("_wall_hanging_sign");
    }

    /**
     * Cheap pre-check used by inspectBlockUse before any per-target work.
     */
    private static boolean isInspecting(class_1937 level, class_1657 player) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        return runtime != null && level instanceof class_3218
                && player instanceof class_3222
                && runtime.inspectManager().isInspecting(player.method_5845());
    }

    /**
     * Each call first drops entries older than the window, then stores the current time. For
     * example, calls at 0, 100 and 400 ms return false, true and false: at 400 the 100 ms entry is
     * older than 250 ms and is pruned first.
     */
    private static boolean recentlyInspected(String identity, String world, class_2338 pos) {
        long now = System.currentTimeMillis();
        RECENT_INSPECTS.entrySet().removeIf(entry -> now - entry.getValue() > INSPECT_DEDUP_MILLIS);
        String key = identity + "|" + world + "|" + pos.method_10263() + "|" + pos.method_10264() + "|"
                + pos.method_10260();
        Long previous = RECENT_INSPECTS.put(key, now);
        return previous != null && now - previous >= 0L && now - previous < INSPECT_DEDUP_MILLIS;
    }

    /**
     * Drains queued placements and logs those whose target actually changed. The logged set lives
     * for one call, so several captures of the same actor, world and position within one tick
     * produce a single record.
     */
    private static void flushPendingPlacements() {
        int processed = 0;
        Set<String> logged = new LinkedHashSet<>();
        // Post-increment lets at most MAX_PENDING_PLACEMENTS_PER_TICK entries be polled; an empty
        // queue ends the loop early.
        while (processed++ < MAX_PENDING_PLACEMENTS_PER_TICK) {
            PendingPlacement pending = PENDING_PLACEMENTS.poll();
            if (pending == null) {
                return;
            }
            class_2338 logPos = pending.pos();
            class_2680 after = pending.level().method_8320(logPos);
            // Air, an unchanged state, or a case claimed by shouldSkipPlacement means the use
            // placed nothing this class should log.
            if (after == null || after.method_26215() || sameState(pending.before(), after)
                    || shouldSkipPlacement(pending, after)) {
                continue;
            }
            // When the result is the class_2756.field_12609 half of a two-part block that is not a
            // class_2510 or class_2533 block, the record moves to the position below, so the block
            // is logged at one canonical position.
            if (FabricDoubleBlockSupport.isBisected(after) && after.method_28498(class_2741.field_12533)
                    && after.method_11654(class_2741.field_12533) == class_2756.field_12609
                    && !(after.method_26204() instanceof class_2510)
                    && !(after.method_26204() instanceof class_2533)) {
                logPos = logPos.method_10074();
                after = pending.level().method_8320(logPos);
                if (after == null || after.method_26215()) {
                    continue;
                }
            }

            String key = pending.actor() + "|" + pending.world() + "|" + logPos.method_10263() + "|"
                    + logPos.method_10264() + "|" + logPos.method_10260();
            if (!logged.add(key)) {
                continue;
            }
            CoreProtectRuntime runtime = FabricEventSupport.runtime();
            CoreProtectConfig config = FabricEventSupport.config(runtime, pending.world());
            if (runtime == null || config == null || !config.blockPlaceEnabled()
                    || FabricEventSupport.isBlacklisted(runtime, pending.actor(), FabricEventSupport.blockType(after))) {
                continue;
            }

            // A non-air before state was replaced by the placement, so it is logged as broken
            // first, using the same position.
            class_2680 before = pending.before();
            if (before != null && !before.method_26215() && config.blockBreakEnabled()
                    && !FabricEventSupport.isBlacklisted(runtime, pending.actor(), FabricEventSupport.blockType(before))) {
                runtime.log(new LogEntry(System.currentTimeMillis(), pending.actor(), "block_break", pending.world(),
                        logPos.method_10263(), logPos.method_10264(), logPos.method_10260(),
                        FabricEventSupport.blockData(before)));
            }
            // placementBlockData reads the block entity now, so data set during placement is
            // included.
            runtime.log(new LogEntry(System.currentTimeMillis(), pending.actor(), "block_place", pending.world(),
                    logPos.method_10263(), logPos.method_10264(), logPos.method_10260(),
                    placementBlockData(pending.level(), logPos, after, before)));
            FabricEventSupport.recordBlockPlacementCache(runtime, pending.world(), logPos.method_10263(),
                    logPos.method_10264(), logPos.method_10260(), pending.actor(), after);
            // Sign text is logged right after the placement, so the block record comes first.
            if (isSignBlock(after)) {
                FabricSignEvents.logPlaceAt(pending.level(), pending.actor(), logPos);
            }
        }
    }

    /**
     * Rejects results that other code records. These are a class_2246.field_16330 block that stays
     * that block, fire that appears without a fire block item (seedPlayerFireIgnite covers that
     * case), and a lightable block whose only change is its class_2741.field_12548 value.
     */
    private static boolean shouldSkipPlacement(PendingPlacement pending, class_2680 after) {
        class_2680 before = pending.before();
        if (before != null && before.method_27852(class_2246.field_16330) && after.method_27852(class_2246.field_16330)) {
            return true;
        }
        if (isFireBlock(after) && pending.stack() != null && !isFireBlockItem(pending.stack())) {
            return true;
        }
        if (FabricAttachableBlockGroups.isLightable(before) && FabricAttachableBlockGroups.isLightable(after)
                && before.method_26204() == after.method_26204()
                && before.method_28498(class_2741.field_12548)
                && after.method_28498(class_2741.field_12548)
                && before.method_11654(class_2741.field_12548) != after.method_11654(class_2741.field_12548)) {
            return true;
        }
        return false;
    }

    /**
     * If the replaced state was class_2246.field_10382 and the new state has
     * class_2741.field_12508, the record is written with that property set true, to match the
     * placed block's real result.
     */
    private static String placementBlockData(class_3218 level, class_2338 pos, class_2680 after, class_2680 before) {
        if (before != null && before.method_27852(class_2246.field_10382)
                && after.method_28498(class_2741.field_12508)) {
            class_2680 waterlogged = after.method_11657(class_2741.field_12508, true);
            return FabricEventSupport.blockData(waterlogged, level.method_8321(pos));
        }
        return FabricEventSupport.blockData(after, level.method_8321(pos));
    }

    /**
     * True for class_2246.field_10036 or class_2246.field_22089 states.
     */
    private static boolean isFireBlock(class_2680 state) {
        return state != null
                && (state.method_27852(class_2246.field_10036) || state.method_27852(class_2246.field_22089));
    }

    /**
     * True only for a class_1747 item whose block is one of the two fire blocks accepted by
     * isFireBlock.
     */
    private static boolean isFireBlockItem(class_1799 stack) {
        return stack != null && stack.method_7909() instanceof class_1747 blockItem
                && (blockItem.method_7711() == class_2246.field_10036
                        || blockItem.method_7711() == class_2246.field_22089);
    }

    /**
     * Snapshots every non-air block in the 3x3x3 box around brokenPos, except the centre, which is
     * up to 26 positions. flushPendingNaturalBreaks later logs those that have turned to air.
     */
    private static void captureNaturalBreakCandidates(class_1937 level, class_1657 player, class_2338 brokenPos) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.naturalBreakEnabled() || !config.blockBreakEnabled()) {
            return;
        }
        if (!(level instanceof class_3218 serverLevel) || player == null || brokenPos == null) {
            return;
        }
        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        List<NaturalBreakCandidate> candidates = new ArrayList<>();
        for (class_2338 candidatePos : class_2338.method_10097(brokenPos.method_10069(-1, -1, -1),
                brokenPos.method_10069(1, 1, 1))) {
            if (candidatePos.equals(brokenPos)) {
                continue;
            }
            class_2680 candidateState = serverLevel.method_8320(candidatePos);
            if (candidateState == null || candidateState.method_26215()) {
                continue;
            }
            // method_10062() is taken for each stored position, as with every position queued in
            // this class.
            candidates.add(new NaturalBreakCandidate(candidatePos.method_10062(), candidateState));
        }
        if (!candidates.isEmpty()) {
            PENDING_NATURAL_BREAKS.add(new PendingNaturalBreak(serverLevel, actor,
                    FabricEventSupport.worldName(serverLevel), candidates));
        }
    }

    /**
     * For each queued snapshot, positions that are now air and were not secondary halves are
     * normalized and logged. The per-call logged set keeps a position shared by overlapping
     * snapshots from being recorded twice in one tick.
     */
    private static void flushPendingNaturalBreaks() {
        int processed = 0;
        Set<String> logged = new LinkedHashSet<>();
        while (processed++ < MAX_PENDING_NATURAL_BREAKS_PER_TICK) {
            PendingNaturalBreak pending = PENDING_NATURAL_BREAKS.poll();
            if (pending == null) {
                return;
            }
            CoreProtectRuntime runtime = FabricEventSupport.runtime();
            CoreProtectConfig config = FabricEventSupport.config(runtime, pending.world());
            if (runtime == null || config == null || !config.naturalBreakEnabled() || !config.blockBreakEnabled()
                    || FabricEventSupport.isBlacklisted(runtime, pending.actor())) {
                continue;
            }

            long now = System.currentTimeMillis();
            for (NaturalBreakCandidate candidate : pending.candidates()) {
                class_2680 after = pending.level().method_8320(candidate.pos());
                // Secondary halves are skipped because normalizeBreakTarget maps the primary half
                // to the same record.
                if ((after == null || after.method_26215())
                        && !FabricDoubleBlockSupport.isSecondaryHalf(candidate.state())) {
                    FabricDoubleBlockSupport.BlockTarget target = FabricDoubleBlockSupport.normalizeBreakTarget(
                            pending.level(), candidate.pos(), candidate.state());
                    if (target == null || target.pos() == null || target.state() == null
                            || target.state().method_26215()) {
                        continue;
                    }
                    String key = pending.actor() + "|" + pending.world() + "|" + target.pos().method_10263() + "|"
                            + target.pos().method_10264() + "|" + target.pos().method_10260();
                    if (!logged.add(key)) {
                        continue;
                    }
                    runtime.log(new LogEntry(now, pending.actor(), "block_break", pending.world(),
                            target.pos().method_10263(), target.pos().method_10264(), target.pos().method_10260(),
                            FabricEventSupport.blockData(target.state())));
                }
            }
        }
    }

    /**
     * Logs the insertion only if the lectern block entity now holds a qualifying book, which shows
     * that the use succeeded.
     */
    private static void flushPendingLecternBooks() {
        int processed = 0;
        while (processed++ < MAX_PENDING_SPECIAL_BLOCKS_PER_TICK) {
            PendingLecternBook pending = PENDING_LECTERN_BOOKS.poll();
            if (pending == null) {
                return;
            }
            CoreProtectRuntime runtime = FabricEventSupport.runtime();
            CoreProtectConfig config = FabricEventSupport.config(runtime, pending.world());
            if (runtime == null || config == null || !config.containerTransactionsEnabled()
                    || FabricEventSupport.isBlacklisted(runtime, pending.actor())) {
                continue;
            }
            class_2586 blockEntity = pending.level().method_8321(pending.pos());
            if (blockEntity instanceof class_3722 lectern && isLecternBook(lectern.method_17520())) {
                FabricContainerEvents.logEntityItemChange(pending.actor(), pending.level(), pending.pos(),
                        "minecraft:lectern", pending.book(), "add");
            }
        }
    }

    /**
     * Logs only when the block is still lightable and its class_2741.field_12548 is no longer
     * TRUE, meaning the use really put it out.
     */
    private static void flushPendingLightableChanges() {
        int processed = 0;
        while (processed++ < MAX_PENDING_SPECIAL_BLOCKS_PER_TICK) {
            PendingLightableChange pending = PENDING_LIGHTABLE_CHANGES.poll();
            if (pending == null) {
                return;
            }
            class_2680 after = pending.level().method_8320(pending.pos());
            if (after == null || !FabricAttachableBlockGroups.isLightable(after)
                    || !after.method_28498(class_2741.field_12548)
                    || Boolean.TRUE.equals(after.method_11654(class_2741.field_12548))) {
                continue;
            }

            CoreProtectRuntime runtime = FabricEventSupport.runtime();
            CoreProtectConfig config = FabricEventSupport.config(runtime, pending.world());
            if (runtime == null || config == null || !config.blockPlaceEnabled()
                    || FabricEventSupport.isBlacklisted(runtime, pending.actor())) {
                continue;
            }

            // Log the state from before the interaction, with the light turned off.
            class_2680 unlit = after;
            if (pending.before().method_28498(class_2741.field_12548)) {
                unlit = pending.before().method_11657(class_2741.field_12548, false);
            }
            runtime.log(new LogEntry(System.currentTimeMillis(), pending.actor(), "block_place", pending.world(),
                    pending.pos().method_10263(), pending.pos().method_10264(), pending.pos().method_10260(),
                    FabricEventSupport.blockData(unlit)));
        }
    }

    /**
     * Waits at least 100 ms after the click before judging a brush result, then logs only a change
     * to "minecraft:sand" or "minecraft:gravel", with a 5000 ms per-position cooldown.
     */
    private static void flushPendingBrushReveals() {
        int processed = 0;
        while (processed++ < MAX_PENDING_SPECIAL_BLOCKS_PER_TICK) {
            PendingBrushReveal pending = PENDING_BRUSH_REVEALS.poll();
            if (pending == null) {
                return;
            }
            // A too-recent entry goes back to the tail and the whole flush stops for this tick, so
            // entries behind it also wait; queue order follows click time, so those are newer
            // anyway.
            if (System.currentTimeMillis() - pending.time() < 100L) {
                PENDING_BRUSH_REVEALS.add(pending);
                return;
            }
            class_2680 after = pending.level().method_8320(pending.pos());
            if (after == null || after.method_26215()
                    || pending.beforeType().equals(FabricEventSupport.blockType(after))) {
                continue;
            }
            String revealed = FabricEventSupport.blockType(after);
            if (!"minecraft:sand".equals(revealed) && !"minecraft:gravel".equals(revealed)) {
                continue;
            }
            String cooldownKey = pending.actor() + "|" + pending.world() + "|" + pending.pos().method_10263() + "|"
                    + pending.pos().method_10264() + "|" + pending.pos().method_10260();
            BrushRevealCooldown previous = SUSPICIOUS_BRUSH_COOLDOWNS.get(cooldownKey);
            long now = System.currentTimeMillis();
            // The cooldown time is updated only when a reveal passes this check. For example, a
            // reveal logged at 0 ms blocks one at 3000 ms but allows one at 5000 ms.
            if (previous != null && now - previous.time() < 5000L && pending.pos().equals(previous.pos())) {
                continue;
            }
            // The cooldown is stored before the config and blacklist checks, so a reveal skipped
            // by them still starts the 5000 ms window.
            SUSPICIOUS_BRUSH_COOLDOWNS.put(cooldownKey, new BrushRevealCooldown(pending.pos(), now));
            CoreProtectRuntime runtime = FabricEventSupport.runtime();
            CoreProtectConfig config = FabricEventSupport.config(runtime, pending.world());
            if (runtime == null || config == null || !config.blockPlaceEnabled()
                    || FabricEventSupport.isBlacklisted(runtime, pending.actor())) {
                continue;
            }
            runtime.log(new LogEntry(now, pending.actor(), "block_place", pending.world(),
                    pending.pos().method_10263(), pending.pos().method_10264(), pending.pos().method_10260(),
                    FabricEventSupport.blockData(after)));
        }
    }

    /**
     * Logs the candle cake only if the block now has exactly the expected registry id, so a failed
     * use leaves no record.
     */
    private static void flushPendingCandleCakePlaces() {
        int processed = 0;
        while (processed++ < MAX_PENDING_SPECIAL_BLOCKS_PER_TICK) {
            PendingCandleCakePlace pending = PENDING_CANDLE_CAKE_PLACES.poll();
            if (pending == null) {
                return;
            }
            class_2680 after = pending.level().method_8320(pending.pos());
            if (after == null || !pending.targetType().equals(FabricEventSupport.blockType(after))) {
                continue;
            }
            CoreProtectRuntime runtime = FabricEventSupport.runtime();
            CoreProtectConfig config = FabricEventSupport.config(runtime, pending.world());
            if (runtime == null || config == null || !config.blockPlaceEnabled()
                    || FabricEventSupport.isBlacklisted(runtime, pending.actor())) {
                continue;
            }
            runtime.log(new LogEntry(System.currentTimeMillis(), pending.actor(), "block_place", pending.world(),
                    pending.pos().method_10263(), pending.pos().method_10264(), pending.pos().method_10260(),
                    FabricEventSupport.blockData(after, pending.level().method_8321(pending.pos()))));
        }
    }

    /**
     * Logs the new state as a placement whenever it differs from the stored one. If it went from
     * unlit to lit, the consumed source item is also logged as dropped at the position.
     */
    private static void flushPendingCampfireChanges() {
        int processed = 0;
        while (processed++ < MAX_PENDING_SPECIAL_BLOCKS_PER_TICK) {
            PendingCampfireChange pending = PENDING_CAMPFIRE_CHANGES.poll();
            if (pending == null) {
                return;
            }
            class_2680 after = pending.level().method_8320(pending.pos());
            if (after == null || !(after.method_26204() instanceof class_3922)
                    || !after.method_28498(class_3922.field_17352) || sameState(pending.before(), after)) {
                continue;
            }
            // Both reads unbox the property value; the before state is known to have it, because
            // captureCampfireChange queues only states that do.
            boolean wasLit = pending.before().method_11654(class_3922.field_17352);
            boolean isLit = after.method_11654(class_3922.field_17352);
            CoreProtectRuntime runtime = FabricEventSupport.runtime();
            CoreProtectConfig config = FabricEventSupport.config(runtime, pending.world());
            if (runtime == null || config == null || FabricEventSupport.isBlacklisted(runtime, pending.actor())) {
                continue;
            }
            if (config.blockPlaceEnabled()) {
                runtime.log(new LogEntry(System.currentTimeMillis(), pending.actor(), "block_place", pending.world(),
                        pending.pos().method_10263(), pending.pos().method_10264(), pending.pos().method_10260(),
                        FabricEventSupport.blockData(after)));
            }
            if (!wasLit && isLit && pending.player() != null && pending.sourceItem() != null
                    && !pending.sourceItem().method_7960()) {
                FabricItemEvents.logDropAt(pending.player(), pending.level(), pending.pos(), pending.sourceItem());
            }
        }
    }

    /**
     * Overload for the attack path, which has no state yet; it reads the state at pos and defers
     * to the four-argument version.
     */
    private static void recordDragonEggClick(class_1657 player, class_1937 level, class_2338 pos) {
        if (level != null && pos != null) {
            recordDragonEggClick(player, level, pos, level.method_8320(pos));
        }
    }

    /**
     * Stores the click only when the state is class_2246.field_10081 and level.method_8608() is
     * false; a later click on the same spot replaces the earlier one.
     */
    private static void recordDragonEggClick(class_1657 player, class_1937 level, class_2338 pos, class_2680 state) {
        if (player == null || level == null || level.method_8608() || pos == null || state == null
                || !state.method_27852(class_2246.field_10081)) {
            return;
        }
        DRAGON_EGG_CLICKS.put(locationKey(FabricEventSupport.worldName(level), pos),
                new DragonEggClick(FabricEventSupport.actor(player), System.currentTimeMillis()));
    }

    /**
     * Removes the click, so each one credits at most one move. For example, a click at 0 ms is
     * credited to a move at 800 ms, but a move at 1200 ms, or a clock going backwards, falls back
     * to "#entity".
     */
    private static String resolveDragonEggActor(class_3218 level, class_2338 pos) {
        DragonEggClick click = DRAGON_EGG_CLICKS.remove(locationKey(FabricEventSupport.worldName(level), pos));
        long now = System.currentTimeMillis();
        if (click == null || now - click.updatedAt() < 0L || now - click.updatedAt() > DRAGON_EGG_CLICK_TTL_MILLIS) {
            return "#entity";
        }
        return click.actor();
    }

    /**
     * Drops clicks older than the TTL; resolveDragonEggActor would reject them anyway.
     */
    private static void cleanupDragonEggClicks() {
        long now = System.currentTimeMillis();
        DRAGON_EGG_CLICKS.entrySet().removeIf(entry -> now - entry.getValue().updatedAt() > DRAGON_EGG_CLICK_TTL_MILLIS);
    }

    /**
     * True for a non-empty stack of class_1802.field_8674 or class_1802.field_8360.
     */
    private static boolean isLecternBook(class_1799 stack) {
        return stack != null && !stack.method_7960()
                && (stack.method_31574(class_1802.field_8674) || stack.method_31574(class_1802.field_8360));
    }

    /**
     * Builds "world|x|y|z"; for example, world "w" and position (1, 64, -3) give "w|1|64|-3".
     */
    private static String locationKey(String world, class_2338 pos) {
        return world + "|" + pos.method_10263() + "|" + pos.method_10264() + "|" + pos.method_10260();
    }

    /**
     * Identity first, so two nulls count as the same; otherwise equality with a null before is
     * false.
     */
    private static boolean sameState(class_2680 before, class_2680 after) {
        if (before == after) {
            return true;
        }
        return before != null && before.equals(after);
    }

    /**
     * True only if the state has class_2741.field_12508 and its value is TRUE.
     */
    private static boolean isWaterlogged(class_2680 state) {
        return state != null && state.method_28498(class_2741.field_12508)
                && Boolean.TRUE.equals(state.method_11654(class_2741.field_12508));
    }

    /**
     * A placement attempt: the level, an immutable target position, the state before the use, the
     * actor name, the world name and the held stack.
     */
    private record PendingPlacement(class_3218 level, class_2338 pos, class_2680 before, String actor, String world,
            class_1799 stack) {
    }

    /**
     * One break's neighbour snapshots, together with the actor and world they are credited to.
     */
    private record PendingNaturalBreak(class_3218 level, String actor, String world,
            List<NaturalBreakCandidate> candidates) {
    }

    /**
     * A neighbour position and the state it had before the break.
     */
    private record NaturalBreakCandidate(class_2338 pos, class_2680 state) {
    }

    /**
     * A lectern insertion with a one-count book stack, confirmed at flush time.
     */
    private record PendingLecternBook(class_3218 level, class_2338 pos, String actor, class_1799 book, String world) {
    }

    /**
     * A campfire use; player may be null when the user was not a class_3222, and then no drop is
     * logged.
     */
    private record PendingCampfireChange(class_3218 level, class_2338 pos, class_2680 before, String actor,
            class_3222 player, class_1799 sourceItem, String world) {
    }

    /**
     * The actor who last clicked a position and the click time in milliseconds.
     */
    private record DragonEggClick(String actor, long updatedAt) {
    }

    /**
     * An extinguish attempt holding the state that was lit when the player clicked.
     */
    private record PendingLightableChange(class_3218 level, class_2338 pos, class_2680 before, String actor,
            String world) {
    }

    /**
     * A brush use: the type string before the use and the click time used for the 100 ms wait.
     */
    private record PendingBrushReveal(class_3218 level, class_2338 pos, String actor, String beforeType, String world,
            long time) {
    }

    /**
     * A candle cake attempt holding the full registry id string the result must match.
     */
    private record PendingCandleCakePlace(class_3218 level, class_2338 pos, String actor, String world,
            String targetType) {
    }

    /**
     * The position and time of the last logged reveal for one cooldown key.
     */
    private record BrushRevealCooldown(class_2338 pos, long time) {
    }
}
