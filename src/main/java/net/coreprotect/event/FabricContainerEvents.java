/*
 * Tracks items moving into and out of block containers and entity equipment, and passes them to
 * the runtime as container log entries. Several paths feed it. Each server tick, menu polling
 * compares a player's open menu slots with the previous tick. Direct interactions queue a
 * before-snapshot that the next tick compares against the live contents. Hopper, dropper and
 * dispenser hooks log single transfers. Short-lived state is kept in static maps keyed by player
 * identity or by a "world|x|y|z" location key, and tick cleanup expires each map by its TTL.
 * Automated transfers are recorded per location so that menu polling can subtract them from what a
 * player appears to have moved. Nothing is polled until register has been called.
 */
package net.coreprotect.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.ContainerLogEntry;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.DuplicateSuppression;
import net.coreprotect.util.FabricBlockGroups;
import net.coreprotect.util.ItemUtils;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1258;
import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2315;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2377;
import net.minecraft.class_2586;
import net.minecraft.class_2601;
import net.minecraft.class_2608;
import net.minecraft.class_2614;
import net.minecraft.class_2615;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.server.MinecraftServer;

/**
 * Static-only holder. The private constructor prevents instances, and all state lives in the
 * static maps below.
 */
public final class FabricContainerEvents {

    /**
     * How long a position stored by recordPossibleOpen can serve as a fallback location, both for
     * menus without a block-entity slot and for logRecentContainerItemChange; cleanup drops older
     * entries.
     */
    private static final long OPEN_CONTEXT_TTL_MILLIS = 5000L;
    /**
     * Menu slot changes are logged only while the player's last recordMenuAction is at most this
     * old. For example, a click at t=1000 lets changes through until t=2000.
     */
    private static final long ACTION_CONTEXT_TTL_MILLIS = 1000L;
    /**
     * Identical log entries (same dedup key) less than 50 ms apart collapse into one. cleanup also
     * removes keys older than this.
     */
    private static final long DEDUP_WINDOW_MILLIS = 50L;
    /**
     * Automated transfers at most this old are subtracted from a player's menu deltas at the same
     * location.
     */
    private static final long AUTOMATION_CONTEXT_TTL_MILLIS = 250L;

    /**
     * Player identity to the last block that recordPossibleOpen accepted. Each new call replaces
     * the earlier entry.
     */
    private static final Map<String, ContainerContext> RECENT_OPEN_CONTEXTS = new ConcurrentHashMap<>();
    /**
     * Player identity to the time of that player's last menu action.
     */
    private static final Map<String, Long> RECENT_MENU_ACTIONS = new ConcurrentHashMap<>();
    /**
     * Player identity to the previous tick's menu id, context and slot contents. Removed when the
     * player has no container menu open or no context can be resolved.
     */
    private static final Map<String, MenuSnapshot> MENU_SNAPSHOTS = new ConcurrentHashMap<>();
    /**
     * Dedup key to the time it was last logged.
     */
    private static final Map<String, Long> RECENT_LOGS = new ConcurrentHashMap<>();
    /**
     * Location key to an absolute expiry time, not to a start time. isSuppressed and cleanup
     * compare it directly against now.
     */
    private static final Map<String, Long> SUPPRESSED_LOCATIONS = new ConcurrentHashMap<>();
    /**
     * Location key to recent automated deltas. Each inner list is a synchronized list, and it is
     * iterated only while holding its own lock.
     */
    private static final Map<String, List<RecentAutomationDelta>> RECENT_AUTOMATION_DELTAS = new ConcurrentHashMap<>();
    /**
     * Direct interactions captured between ticks. flushDirectContainerChanges drains them once per
     * tick while holding the list's lock.
     */
    private static final List<PendingDirectContainerChange> PENDING_DIRECT_CHANGES = Collections
            .synchronizedList(new ArrayList<>());

    private FabricContainerEvents() {
    }

    /**
     * tick runs at the end of every server tick. A second registration would make every tick poll
     * twice.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(FabricContainerEvents::tick);
    }

    /**
     * Stores the clicked block as the player's most recent possible open, overwriting the previous
     * one. Blocks that isLikelyContainer rejects are ignored.
     */
    public static void recordPossibleOpen(class_1657 player, class_1937 level, class_2338 pos, class_2680 state, class_2586 blockEntity) {
        // Only a non-null level for which method_8608 is false, and a state for which method_26215
        // is false, get past this guard.
        if (player == null || level == null || level.method_8608() || pos == null || state == null || state.method_26215()) {
            return;
        }

        if (!isLikelyContainer(state, blockEntity)) {
            return;
        }

        // This timestamp starts the OPEN_CONTEXT_TTL_MILLIS window in which resolveContext and
        // logRecentContainerItemChange may use this location.
        RECENT_OPEN_CONTEXTS.put(FabricEventSupport.identity(player), new ContainerContext(FabricEventSupport.worldName(level),
                pos.method_10263(), pos.method_10264(), pos.method_10260(), FabricEventSupport.blockType(state), System.currentTimeMillis()));
    }

    /**
     * Marks the player's menu activity. tickPlayer logs slot changes only while this mark is
     * younger than ACTION_CONTEXT_TTL_MILLIS.
     */
    public static void recordMenuAction(class_1657 player) {
        if (player == null || player.method_73183().method_8608()) {
            return;
        }
        RECENT_MENU_ACTIONS.put(FabricEventSupport.identity(player), System.currentTimeMillis());
    }

    /**
     * Silences logging at one block position for 2000 ms. tickPlayer, logAutomatedContainerChange,
     * logAutomatedContainer and recordAutomatedContainerDelta all consult isSuppressed.
     */
    public static void suppressLogging(String world, class_2338 pos) {
        if (world == null || world.isBlank() || pos == null) {
            return;
        }
        // The expiry is stored as now + 2000, so calling again at the same position extends the
        // window rather than adding a second one.
        SUPPRESSED_LOCATIONS.put(locationKey(world, pos.method_10263(), pos.method_10264(), pos.method_10260()),
                System.currentTimeMillis() + 2000L);
    }

    /**
     * Resolves the player to an actor name and delegates. A null player logs nothing.
     */
    public static void logContainerBreak(class_3218 level, class_1657 player, class_2338 pos, class_2680 state, class_2586 blockEntity) {
        if (player == null) {
            return;
        }
        logContainerBreak(level, FabricEventSupport.actor(player), pos, state, blockEntity);
    }

    /**
     * Logs everything the broken container still holds as "remove" entries, one per distinct item
     * key. For example, 10 stone in slot 0 and 5 stone in slot 3 become a single entry of 15 with
     * slot 0.
     */
    public static void logContainerBreak(class_3218 level, String actor, class_2338 pos, class_2680 state, class_2586 blockEntity) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        // Config is looked up from the level before any other validation, so a null level reaches
        // FabricEventSupport.config as null.
        if (runtime == null || config == null || !config.containerTransactionsEnabled()) {
            return;
        }
        // The pattern binds container only when the block entity implements class_1263. Any other
        // block entity logs nothing.
        if (level == null || actor == null || actor.isBlank() || pos == null || state == null
                || !(blockEntity instanceof class_1263 container)) {
            return;
        }

        // Shulker boxes keep their contents when broken
        if (state.method_26164(class_3481.field_21490)) {
            return;
        }
        // The actor-wide blacklist is checked once here. The per-item blacklist is checked inside
        // the loop.
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        Map<Integer, ItemSnapshot> items = snapshotContainer(container);
        if (items.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        String world = FabricEventSupport.worldName(level);
        String containerType = FabricEventSupport.blockType(state);
        Map<ItemKey, SlotDelta> removals = aggregateRemovals(items);
        for (Map.Entry<ItemKey, SlotDelta> entry : removals.entrySet()) {
            ItemKey key = entry.getKey();
            SlotDelta removal = entry.getValue();
            // aggregateRemovals stores negative amounts, so abs turns them back into item counts.
            int amount = removal == null ? 0 : Math.abs(removal.amount());
            if (amount <= 0 || FabricEventSupport.isBlacklisted(runtime, actor, key.itemType())) {
                continue;
            }
            runtime.logContainer(new ContainerLogEntry(now, actor, "remove", world, pos.method_10263(), pos.method_10264(),
                    pos.method_10260(), containerType, key.itemType(), key.itemData(), amount, removal.preferredSlot(),
                    "source=break"));
        }
    }

    /**
     * Queues a before-snapshot of the container at pos. On the next tick,
     * flushDirectContainerChanges compares it with a fresh snapshot and logs the difference with
     * "source=direct". Only states that isDirectContainerType accepts are captured.
     */
    public static void captureDirectContainerInteraction(class_3218 level, class_1657 player, class_2338 pos, class_2680 state) {
        if (level == null || player == null || pos == null || state == null || state.method_26215() || !isDirectContainerType(state)) {
            return;
        }
        // The block entity is looked up again at flush time, so a container removed in between is
        // simply dropped.
        class_2586 blockEntity = level.method_8321(pos);
        if (!(blockEntity instanceof class_1263 container)) {
            return;
        }
        // Contents are compared against this snapshot on the next server tick
        Map<Integer, ItemSnapshot> before = snapshotContainer(container);
        PENDING_DIRECT_CHANGES.add(new PendingDirectContainerChange(level, pos.method_10062(),
                FabricEventSupport.actor(player), FabricEventSupport.worldName(level),
                FabricEventSupport.blockType(state), before));
    }

    /**
     * Shorthand with no slot and the context "source=entity".
     */
    public static void logEntityItemChange(String actor, class_1937 level, class_2338 pos, String containerType, class_1799 stack, String action) {
        logEntityItemChange(actor, level, pos, containerType, stack, action, null, "source=entity");
    }

    /**
     * Logs one whole stack as a single entry. Any action other than "add" (compared ignoring
     * case), including null, is logged as "remove".
     */
    public static void logEntityItemChange(String actor, class_1937 level, class_2338 pos, String containerType, class_1799 stack,
            String action, Integer slot, String context) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.containerTransactionsEnabled()) {
            return;
        }
        if (actor == null || actor.isBlank() || level == null || level.method_8608() || pos == null
                || containerType == null || containerType.isBlank()
                || stack == null || stack.method_7960()) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        // snapshot returns null for null or empty stacks, for counts of zero or less, and for
        // blank or "minecraft:air" types.
        ItemSnapshot snapshot = snapshot(stack);
        if (snapshot == null) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor, snapshot.key().itemType())) {
            return;
        }

        String normalizedAction = "add".equalsIgnoreCase(action) ? "add" : "remove";
        runtime.logContainer(new ContainerLogEntry(System.currentTimeMillis(), actor, normalizedAction,
                FabricEventSupport.worldName(level), pos.method_10263(), pos.method_10264(),
                pos.method_10260(), containerType, snapshot.key().itemType(), snapshot.key().itemData(),
                snapshot.amount(), slot, context));
    }

    /**
     * Attributes a stack to the container the player most recently opened, provided that open is
     * no older than OPEN_CONTEXT_TTL_MILLIS. The entry has no slot and uses the context
     * "source=recent".
     */
    public static void logRecentContainerItemChange(class_3222 player, class_1799 stack, String action) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null || player == null || stack == null || stack.method_7960()) {
            return;
        }

        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        long now = System.currentTimeMillis();
        ContainerContext context = RECENT_OPEN_CONTEXTS.get(FabricEventSupport.identity(player));
        // A missing or stale context means no container can be named, so nothing is logged.
        if (context == null || now - context.updatedAt() > OPEN_CONTEXT_TTL_MILLIS) {
            return;
        }

        // Config is looked up by the context's world name because no level object is available
        // here.
        CoreProtectConfig config = FabricEventSupport.config(runtime, context.world());
        if (config == null || !config.containerTransactionsEnabled()) {
            return;
        }

        ItemSnapshot snapshot = snapshot(stack);
        if (snapshot == null) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor, snapshot.key().itemType())) {
            return;
        }

        runtime.logContainer(new ContainerLogEntry(now, actor, "add".equalsIgnoreCase(action) ? "add" : "remove",
                context.world(), context.x(), context.y(), context.z(), context.containerType(), snapshot.key().itemType(),
                snapshot.key().itemData(), snapshot.amount(), null, "source=recent"));
    }

    /**
     * Overload with no context suffix.
     */
    public static void logEntityItemDeltas(String actor, class_1937 level, class_2338 pos, String containerType,
            Map<EquipmentKey, class_1799> before, Map<EquipmentKey, class_1799> after) {
        logEntityItemDeltas(actor, level, pos, containerType, before, after, null);
    }

    /**
     * Compares the six equipment slots before and after. A slot can yield up to two entries. For
     * example, swapping 1 item A for 2 item B in MAINHAND logs "remove A 1" and "add B 2", both
     * with slot 4 and the context "source=entity slot=mainhand".
     */
    public static void logEntityItemDeltas(String actor, class_1937 level, class_2338 pos, String containerType,
            Map<EquipmentKey, class_1799> before, Map<EquipmentKey, class_1799> after, String contextSuffix) {
        if (before == null || after == null) {
            return;
        }

        // Iterates the enum rather than the map keys. A key missing from either map reads as null,
        // which snapshot treats as an empty slot.
        for (EquipmentKey key : EquipmentKey.values()) {
            ItemSnapshot oldItem = snapshot(before.get(key));
            ItemSnapshot newItem = snapshot(after.get(key));
            // A fresh map for each equipment slot keeps deltas from different slots apart, so each
            // entry carries its own slot ordinal.
            Map<ItemKey, Integer> deltas = new LinkedHashMap<>();
            applyDelta(deltas, oldItem, newItem);

            for (Map.Entry<ItemKey, Integer> entry : deltas.entrySet()) {
                int delta = entry.getValue() == null ? 0 : entry.getValue();
                if (delta == 0) {
                    continue;
                }
                ItemKey item = entry.getKey();
                String context = "source=entity slot=" + key.name().toLowerCase(Locale.ROOT);
                if (contextSuffix != null && !contextSuffix.isBlank()) {
                    // The suffix is trimmed and appended after one space.
                    context += " " + contextSuffix.trim();
                }
                logEntityItem(actor, level, pos, containerType, item, Math.abs(delta),
                        delta > 0 ? "add" : "remove", key.ordinal(),
                        context);
            }
        }
    }

    /**
     * Shared sink for logEntityItemDeltas. It checks config, arguments and both blacklists again
     * for every entry.
     */
    private static void logEntityItem(String actor, class_1937 level, class_2338 pos, String containerType, ItemKey item,
            int amount, String action, Integer slot, String context) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.containerTransactionsEnabled()) {
            return;
        }
        if (actor == null || actor.isBlank() || level == null || level.method_8608() || pos == null
                || item == null || amount <= 0) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor)
                || FabricEventSupport.isBlacklisted(runtime, actor, item.itemType())) {
            return;
        }

        runtime.logContainer(new ContainerLogEntry(System.currentTimeMillis(), actor,
                "add".equalsIgnoreCase(action) ? "add" : "remove", FabricEventSupport.worldName(level),
                pos.method_10263(), pos.method_10264(), pos.method_10260(), containerType,
                item.itemType(), item.itemData(), amount, slot, context));
    }

    /**
     * Logs one transfer between two inventories. The moved count is before's count minus what
     * remains in after. For example, before 64 and after 63 means 1 moved; zero or negative means
     * nothing happened.
     */
    public static void logHopperMove(class_1263 source, class_1263 destination, class_1799 before, class_1799 after) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (source == null || destination == null || before == null || before.method_7960()) {
            return;
        }

        CoreProtectConfig config = configForContainer(runtime, source, destination);
        if (runtime == null || config == null || !config.containerTransactionsEnabled()) {
            return;
        }

        int remaining = after == null || after.method_7960() ? 0 : after.method_7947();
        int moved = before.method_7947() - remaining;
        if (moved <= 0) {
            return;
        }

        // The snapshot's amount is taken from before.method_46651(moved), not from before, so the
        // logged quantity follows the moved count.
        ItemSnapshot item = snapshot(before.method_46651(moved));
        if (item == null) {
            return;
        }

        boolean sourceHopper = isHopperContainer(source);
        boolean destinationHopper = isHopperContainer(destination);
        boolean sourceHopperBlock = source instanceof class_2614;
        // Transfers where isHopperContainer holds for both sides are ignored entirely.
        if (sourceHopper && destinationHopper) {
            return;
        }

        // Dropper and dispenser sources get their own actor names; everything else is "#hopper".
        String actor = hopperMoveActor(source, destination);
        // When hopper transactions are disabled, or hopperFilterMeta is on and the item data is
        // null or blank, nothing is logged. The transfer is still recorded as an automation delta,
        // so menu polling can subtract it.
        boolean logMove = config.hopperTransactionsEnabled()
                && (!config.hopperFilterMeta() || item.key().itemData() != null && !item.key().itemData().isBlank());

        // A class_2614 source pushing into a non-hopper container: an "add" at the destination,
        // falling back to the block the source faces.
        if (sourceHopperBlock && !destinationHopper) {
            logOrRecordAutomatedContainer(runtime, destination, "add", item, actor, attachedContainerLocation(source), logMove);
        } else if (!sourceHopper && destinationHopper) {
            logOrRecordAutomatedContainer(runtime, source, "remove", item, actor, sourceContainerLocation(destination), logMove);
        } else if (isAutomationContainer(source) && !destinationHopper) {
            logOrRecordAutomatedContainer(runtime, source, "remove", item, actor, null, logMove);
            logOrRecordAutomatedContainer(runtime, destination, "add", item, actor, attachedContainerLocation(source), logMove);
        }
    }

    /**
     * Logs an item entity picked up by a container. The picked count is the entity's earlier count
     * minus what is left on it. For example, 16 before and 10 after means 6 picked.
     */
    public static void logHopperItemPickup(class_1263 container, class_1542 itemEntity, class_1799 beforeEntityStack) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null || container == null || itemEntity == null || beforeEntityStack == null || beforeEntityStack.method_7960()) {
            return;
        }
        CoreProtectConfig config = configForContainer(runtime, container, container);
        if (config == null || !config.containerTransactionsEnabled()) {
            return;
        }

        int remaining = itemEntity.method_6983().method_7960() ? 0 : itemEntity.method_6983().method_7947();
        int picked = beforeEntityStack.method_7947() - remaining;
        if (picked <= 0) {
            return;
        }

        ItemSnapshot item = snapshot(beforeEntityStack.method_46651(picked));
        if (item == null) {
            return;
        }

        // The actor comes from DroppedItemAttribution, keyed by method_5667 of the item entity; if
        // that gives nothing, "#hopper" is used.
        String actor = DroppedItemAttribution.resolve(itemEntity.method_5667());
        if (actor == null || actor.isBlank()) {
            actor = "#hopper";
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor)
                || FabricEventSupport.isBlacklisted(runtime, actor, item.key().itemType())) {
            return;
        }

        // No fallback location is passed, so only a container that is itself a block entity with
        // method_11002 true can be logged.
        logAutomatedContainer(runtime, container, "add", item, actor, null);
    }

    /**
     * Produces the "before" list that logAutomatedContainerChange expects: one item per non-empty
     * slot, carrying its real slot index.
     */
    public static List<AutomationItem> snapshotAutomationItems(class_1263 container) {
        List<AutomationItem> out = new ArrayList<>();
        if (container == null) {
            return out;
        }
        Map<Integer, ItemSnapshot> items = snapshotContainer(container);
        for (Map.Entry<Integer, ItemSnapshot> entry : items.entrySet()) {
            ItemSnapshot snapshot = entry.getValue();
            ItemKey key = snapshot.key();
            out.add(new AutomationItem(key.itemType(), key.itemData(), snapshot.amount(), entry.getKey()));
        }
        return out;
    }

    /**
     * Config comes from primary's level, else from fallback's level. If neither has a level,
     * config is looked up with null.
     */
    private static CoreProtectConfig configForContainer(CoreProtectRuntime runtime, class_1263 primary, class_1263 fallback) {
        class_1937 level = containerLevel(primary);
        if (level == null) {
            level = containerLevel(fallback);
        }
        return FabricEventSupport.config(runtime, level);
    }

    /**
     * A block entity yields its level only when method_11002 is true; an entity yields
     * method_73183. Anything else yields null.
     */
    private static class_1937 containerLevel(class_1263 container) {
        if (container instanceof class_2586 blockEntity && blockEntity.method_11002()) {
            return blockEntity.method_10997();
        }
        if (container instanceof class_1297 entity) {
            return entity.method_73183();
        }
        return null;
    }

    /**
     * Compares the before list with the container's current contents and logs every non-zero net
     * change per item key with "source=automation". Each change is also recorded as an automation
     * delta before the blacklist checks, so blacklisted actors still offset player menu deltas.
     */
    public static void logAutomatedContainerChange(class_3218 level, class_2338 pos, class_2680 state,
            class_1263 container, String actor, List<AutomationItem> before) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.containerTransactionsEnabled()) {
            return;
        }
        if (level == null || pos == null || state == null || container == null || actor == null || actor.isBlank()) {
            return;
        }

        String world = FabricEventSupport.worldName(level);
        String containerType = FabricEventSupport.blockType(state);
        // When the actor is "#dispenser" but the block type ends with ":dropper", the actor
        // becomes "#dropper"; all other actors pass through unchanged.
        String effectiveActor = automationActor(actor, containerType);
        boolean actorBlacklisted = FabricEventSupport.isBlacklisted(runtime, effectiveActor);
        // Items from the list without a slot get negative synthetic slots that never match a
        // current slot. Their amounts still net out per key. For example, 5 stone with no slot
        // before and 5 stone in slot 0 now gives -5 plus +5, so nothing is logged.
        Map<Integer, ItemSnapshot> previousSlots = automationSlots(before);
        Map<Integer, ItemSnapshot> currentSlots = snapshotContainer(container);
        // DuplicateSuppression sees both states as flat item lists and can veto the whole change
        // before any delta is computed.
        if (config.duplicateSuppressionEnabled()
                && DuplicateSuppression.shouldSuppressContainer(world, pos, effectiveActor,
                duplicateItems(previousSlots), duplicateItems(currentSlots))) {
            return;
        }
        Map<ItemKey, SlotDelta> deltas = calculateSlotDeltas(previousSlots, currentSlots);
        if (deltas.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        // The suppression check comes after the delta calculation, so a suppressed location
        // neither logs nor records automation deltas.
        if (isSuppressed(world, pos.method_10263(), pos.method_10264(), pos.method_10260(), now)) {
            return;
        }

        for (Map.Entry<ItemKey, SlotDelta> entry : deltas.entrySet()) {
            SlotDelta slotDelta = entry.getValue();
            int delta = slotDelta.amount();
            ItemKey key = entry.getKey();
            recordAutomationDelta(world, pos, key, delta, now);
            if (actorBlacklisted || FabricEventSupport.isBlacklisted(runtime, effectiveActor, key.itemType())) {
                continue;
            }
            String action = delta > 0 ? "add" : "remove";
            runtime.logContainer(new ContainerLogEntry(now, effectiveActor, action, world, pos.method_10263(), pos.method_10264(),
                    pos.method_10260(), containerType, key.itemType(), key.itemData(), Math.abs(delta),
                    slotDelta.preferredSlot(), "source=automation"));
        }
    }

    private static String automationActor(String actor, String containerType) {
        if ("#dispenser".equals(actor) && containerType != null && containerType.endsWith(":dropper")) {
            return "#dropper";
        }
        return actor;
    }

    /**
     * Flattens a slot map into DuplicateSuppression items, dropping null entries and amounts of
     * zero or less.
     */
    private static List<DuplicateSuppression.ContainerItem> duplicateItems(Map<Integer, ItemSnapshot> items) {
        List<DuplicateSuppression.ContainerItem> out = new ArrayList<>();
        if (items == null || items.isEmpty()) {
            return out;
        }
        for (ItemSnapshot snapshot : items.values()) {
            if (snapshot == null || snapshot.key() == null || snapshot.amount() <= 0) {
                continue;
            }
            out.add(new DuplicateSuppression.ContainerItem(snapshot.key().itemType(), snapshot.key().itemData(), snapshot.amount()));
        }
        return out;
    }

    /**
     * Order matters: menus are polled first, then queued direct changes are flushed, and only then
     * do expired entries go. This tick's checks therefore still see entries that are about to
     * expire.
     */
    private static void tick(MinecraftServer server) {
        if (server == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (class_3222 player : server.method_3760().method_14571()) {
            tickPlayer(player, now);
        }
        flushDirectContainerChanges(now);
        cleanup(now);
    }

    /**
     * Logs every queued direct interaction by comparing its before-snapshot with the container's
     * current contents.
     */
    private static void flushDirectContainerChanges(long now) {
        List<PendingDirectContainerChange> pending;
        synchronized (PENDING_DIRECT_CHANGES) {
            if (PENDING_DIRECT_CHANGES.isEmpty()) {
                return;
            }
            // The queue is copied and cleared while holding its lock. Changes added after this
            // point wait for the next tick instead of being lost or processed twice.
            pending = new ArrayList<>(PENDING_DIRECT_CHANGES);
            PENDING_DIRECT_CHANGES.clear();
        }

        for (PendingDirectContainerChange change : pending) {
            if (change == null || change.level() == null || change.pos() == null
                    || change.actor() == null || change.actor().isBlank()) {
                continue;
            }
            // If the position no longer holds a class_1263 block entity, the queued change is
            // dropped without logging.
            class_2586 blockEntity = change.level().method_8321(change.pos());
            if (!(blockEntity instanceof class_1263 container)) {
                continue;
            }
            logSlotDeltas(change.level(), change.actor(), change.world(), change.pos(), change.containerType(), change.before(),
                    snapshotContainer(container), now, "source=direct");
        }
    }

    /**
     * Compares the player's open menu with last tick's snapshot and logs the differences.
     * Automated transfers are subtracted first, and ender chest changes are routed to item logging
     * instead.
     */
    private static void tickPlayer(class_3222 player, long now) {
        String identity = FabricEventSupport.identity(player);
        class_1703 menu = player.field_7512;
        // No open menu other than the player's own inventory
        if (menu == null || menu == player.field_7498) {
            MENU_SNAPSHOTS.remove(identity);
            return;
        }

        MenuSnapshot previous = MENU_SNAPSHOTS.get(identity);
        ContainerContext context = resolveContext(player, menu, now, previous);
        if (context == null) {
            MENU_SNAPSHOTS.remove(identity);
            return;
        }

        Map<Integer, ItemSnapshot> current = snapshotContainerSlots(player, menu);
        // The baseline is replaced before any of the checks below. A change that is skipped this
        // tick, for example because there was no recent action, is absorbed and never logged
        // later.
        previous = MENU_SNAPSHOTS.put(identity, new MenuSnapshot(menu.field_7763, context, current));
        // The first tick of a menu, a new container id, or a context at another position only sets
        // the baseline.
        if (previous == null || previous.containerId() != menu.field_7763 || !previous.context().sameLocation(context)) {
            return;
        }
        if (isSuppressed(context.world(), context.x(), context.y(), context.z(), now)) {
            return;
        }
        // Slot changes without a recent menu action from this player are not attributed to the
        // player.
        if (!hasRecentAction(identity, now)) {
            return;
        }

        Map<ItemKey, SlotDelta> deltas = calculateSlotDeltas(previous.slots(), current);
        if (deltas.isEmpty()) {
            return;
        }

        String actor = FabricEventSupport.actor(player);
        class_2338 pos = new class_2338(context.x(), context.y(), context.z());
        // Ender chest changes go to FabricItemEvents as deposit or withdraw. They skip the
        // automation subtraction and the dedup window.
        if (isEnderChestContext(context)) {
            logEnderChestDeltas(player, pos, deltas);
            return;
        }
        // Removes the portion of each delta that hoppers or other automation moved at this
        // position within AUTOMATION_CONTEXT_TTL_MILLIS.
        deltas = removeRecentAutomationDeltas(context.world(), pos, deltas, now);
        if (deltas.isEmpty()) {
            return;
        }
        logSlotDeltas(player.method_51469(), actor, context.world(), pos, context.containerType(), deltas, now, "source=menu");
    }

    /**
     * Picks the location for a menu in priority order. First comes the first slot backed by a
     * block entity with method_11002 true that is not the player's own inventory. Next comes a
     * recent open within the TTL. Last comes the previous context when the container id is
     * unchanged.
     */
    private static ContainerContext resolveContext(class_3222 player, class_1703 menu, long now, MenuSnapshot previous) {
        for (class_1735 slot : menu.field_7761) {
            if (slot == null || slot.field_7871 == null || slot.field_7871 == player.method_31548()) {
                continue;
            }

            if (slot.field_7871 instanceof class_2586 blockEntity && blockEntity.method_11002()) {
                class_1937 level = blockEntity.method_10997();
                class_2338 pos = blockEntity.method_11016();
                class_2680 state = blockEntity.method_11010();
                if (level != null && pos != null && state != null) {
                    return new ContainerContext(FabricEventSupport.worldName(level), pos.method_10263(), pos.method_10264(),
                            pos.method_10260(), FabricEventSupport.blockType(state), now);
                }
            }
        }

        ContainerContext context = RECENT_OPEN_CONTEXTS.get(FabricEventSupport.identity(player));
        if (context != null && now - context.updatedAt() <= OPEN_CONTEXT_TTL_MILLIS) {
            return context;
        }

        if (previous != null && previous.containerId() == menu.field_7763) {
            // The reused context is refreshed to now, so an open menu keeps its location even
            // after the recorded open expires.
            return previous.context().refresh(now);
        }

        return null;
    }

    /**
     * Keyed by menu slot index. Slots that are null, have no container, belong to the player's own
     * inventory, or report method_55059 are skipped. Empty stacks are omitted, so a missing key
     * means empty.
     */
    private static Map<Integer, ItemSnapshot> snapshotContainerSlots(class_3222 player, class_1703 menu) {
        Map<Integer, ItemSnapshot> slots = new LinkedHashMap<>();
        for (int slotId = 0; slotId < menu.field_7761.size(); slotId++) {
            class_1735 slot = menu.field_7761.get(slotId);
            if (slot == null || slot.method_55059() || slot.field_7871 == null || slot.field_7871 == player.method_31548()) {
                continue;
            }
            ItemSnapshot snapshot = snapshot(slot.method_7677());
            if (snapshot != null) {
                slots.put(slotId, snapshot);
            }
        }
        return slots;
    }

    /**
     * Keyed by container slot index, with empty slots omitted. A negative size is treated as zero.
     */
    private static Map<Integer, ItemSnapshot> snapshotContainer(class_1263 container) {
        Map<Integer, ItemSnapshot> out = new LinkedHashMap<>();
        if (container == null) {
            return out;
        }
        // Math.max guards the loop bound, so a container reporting a negative size yields an empty
        // map.
        int size = Math.max(0, container.method_5439());
        for (int slot = 0; slot < size; slot++) {
            ItemSnapshot snapshot = snapshot(container.method_5438(slot));
            if (snapshot != null) {
                out.put(slot, snapshot);
            }
        }
        return out;
    }

    /**
     * Turns an AutomationItem list back into a slot map. Entries that are null, have a
     * non-positive amount or have a blank type are dropped.
     */
    private static Map<Integer, ItemSnapshot> automationSlots(List<AutomationItem> items) {
        Map<Integer, ItemSnapshot> out = new LinkedHashMap<>();
        if (items == null) {
            return out;
        }
        // Items without a known slot get distinct negative slot numbers
        int syntheticSlot = -1;
        for (AutomationItem item : items) {
            if (item == null || item.amount() <= 0 || item.itemType() == null || item.itemType().isBlank()) {
                continue;
            }
            Integer slot = item.slot();
            if (slot == null) {
                // The counter decrements after use, so unslotted items get -1, -2, -3 and so on in
                // list order.
                slot = syntheticSlot--;
            }
            // A later item with the same explicit slot replaces an earlier one.
            out.put(slot, new ItemSnapshot(new ItemKey(item.itemType(), item.itemData()), item.amount()));
        }
        return out;
    }

    /**
     * Sums every stored item into one negative delta per key. mergePreservingFirstSlot keeps the
     * first slot seen as the entry's slot.
     */
    private static Map<ItemKey, SlotDelta> aggregateRemovals(Map<Integer, ItemSnapshot> items) {
        Map<ItemKey, SlotDelta> removals = new LinkedHashMap<>();
        if (items == null || items.isEmpty()) {
            return removals;
        }
        for (Map.Entry<Integer, ItemSnapshot> entry : items.entrySet()) {
            ItemSnapshot snapshot = entry.getValue();
            if (snapshot == null || snapshot.key() == null || snapshot.amount() <= 0) {
                continue;
            }
            removals.merge(snapshot.key(), SlotDelta.of(-snapshot.amount(), entry.getKey()), SlotDelta::mergePreservingFirstSlot);
        }
        return removals;
    }

    /**
     * Compares slot by slot, then sums per item key, so moves inside the container cancel out. For
     * example, slot 0 stone going from 10 to 4 while slot 1 goes from empty to 6 stone nets zero
     * and logs nothing.
     */
    private static Map<ItemKey, SlotDelta> calculateSlotDeltas(Map<Integer, ItemSnapshot> previous, Map<Integer, ItemSnapshot> current) {
        Map<ItemKey, SlotDelta> deltas = new LinkedHashMap<>();
        for (Map.Entry<Integer, ItemSnapshot> entry : previous.entrySet()) {
            ItemSnapshot before = entry.getValue();
            ItemSnapshot after = current.get(entry.getKey());
            applySlotDelta(deltas, before, after, entry.getKey());
        }
        // Slots that appear only in current were empty before, so their whole content counts as
        // added.
        for (Map.Entry<Integer, ItemSnapshot> entry : current.entrySet()) {
            if (previous.containsKey(entry.getKey())) {
                continue;
            }
            applySlotDelta(deltas, null, entry.getValue(), entry.getKey());
        }
        // Keys whose slot changes cancel out to zero are dropped here, so callers never see zero
        // amounts.
        deltas.entrySet().removeIf(entry -> entry.getValue() == null || entry.getValue().amount() == 0);
        return deltas;
    }

    /**
     * Folds one slot's change into the per-key totals. SlotDelta.merge lets the latest non-null
     * slot win.
     */
    private static void applySlotDelta(Map<ItemKey, SlotDelta> deltas, ItemSnapshot before, ItemSnapshot after, int slot) {
        Map<ItemKey, Integer> slotDeltas = new LinkedHashMap<>();
        applyDelta(slotDeltas, before, after);
        for (Map.Entry<ItemKey, Integer> entry : slotDeltas.entrySet()) {
            int delta = entry.getValue() == null ? 0 : entry.getValue();
            if (delta == 0) {
                continue;
            }
            deltas.merge(entry.getKey(), SlotDelta.of(delta, slot), SlotDelta::merge);
        }
    }

    /**
     * Convenience overload that computes the deltas from two slot maps first.
     */
    private static void logSlotDeltas(class_1937 level, String actor, String world, class_2338 pos, String containerType,
            Map<Integer, ItemSnapshot> previousSlots, Map<Integer, ItemSnapshot> currentSlots, long now, String context) {
        logSlotDeltas(level, actor, world, pos, containerType, calculateSlotDeltas(previousSlots, currentSlots), now, context);
    }

    /**
     * Final logging step for menu and direct changes. It applies config and blacklist filters and
     * the dedup window, and logs each delta with its preferred slot.
     */
    private static void logSlotDeltas(class_1937 level, String actor, String world, class_2338 pos, String containerType,
            Map<ItemKey, SlotDelta> deltas, long now, String context) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        // Without a level, config is looked up by world name; that is how this method is reached
        // from tickPlayer's context.
        CoreProtectConfig config = level == null ? FabricEventSupport.config(runtime, world) : FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.containerTransactionsEnabled()) {
            return;
        }
        if (actor == null || actor.isBlank() || world == null || world.isBlank() || pos == null || deltas == null || deltas.isEmpty()) {
            return;
        }
        if (level != null && level.method_8608()) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        for (Map.Entry<ItemKey, SlotDelta> entry : deltas.entrySet()) {
            SlotDelta slotDelta = entry.getValue();
            int delta = slotDelta == null ? 0 : slotDelta.amount();
            if (delta == 0) {
                continue;
            }
            String action = delta > 0 ? "add" : "remove";
            int amount = Math.abs(delta);
            ItemKey key = entry.getKey();
            if (FabricEventSupport.isBlacklisted(runtime, actor, key.itemType())) {
                continue;
            }

            // Skip identical entries logged within the dedup window
            String dedupKey = actor + "|" + world + "|" + pos.method_10263() + "|" + pos.method_10264() + "|" + pos.method_10260()
                    + "|" + action + "|" + key.itemType() + "|" + Objects.requireNonNullElse(key.itemData(), "")
                    + "|" + amount + "|" + Objects.requireNonNullElse(slotDelta.preferredSlot(), -1)
                    + "|" + Objects.requireNonNullElse(context, "");
            Long previousLog = RECENT_LOGS.get(dedupKey);
            // A negative elapsed time is not treated as a duplicate, so a clock that moves
            // backwards still lets entries through.
            if (previousLog != null && now - previousLog >= 0L && now - previousLog < DEDUP_WINDOW_MILLIS) {
                continue;
            }
            // Storing the time only when logging means a steady stream of identical entries logs
            // once per 50 ms window.
            RECENT_LOGS.put(dedupKey, now);
            runtime.logContainer(new ContainerLogEntry(now, actor, action, world, pos.method_10263(), pos.method_10264(), pos.method_10260(),
                    containerType, key.itemType(), key.itemData(), amount, slotDelta.preferredSlot(), context));
        }
    }

    /**
     * Logs ender chest changes through FabricItemEvents.logItemData, with positive deltas as
     * "deposit" and negative ones as "withdraw". No blacklist or dedup check is applied here.
     */
    private static void logEnderChestDeltas(class_3222 player, class_2338 pos, Map<ItemKey, SlotDelta> deltas) {
        if (player == null || pos == null || deltas == null || deltas.isEmpty()) {
            return;
        }
        for (Map.Entry<ItemKey, SlotDelta> entry : deltas.entrySet()) {
            int delta = entry.getValue() == null ? 0 : entry.getValue().amount();
            if (delta == 0) {
                continue;
            }
            ItemKey key = entry.getKey();
            String action = delta > 0 ? "deposit" : "withdraw";
            FabricItemEvents.logItemData(player, player.method_51469(), pos, key.itemType(), key.itemData(), Math.abs(delta), action);
        }
    }

    /**
     * The same key on both sides becomes one net change. Different keys mean the old stack is
     * removed entirely and the new one added entirely. For example, 3 A replaced by 2 B gives A -3
     * and B +2.
     */
    private static void applyDelta(Map<ItemKey, Integer> deltas, ItemSnapshot before, ItemSnapshot after) {
        if (before == null && after == null) {
            return;
        }
        if (before != null && after != null && before.key().equals(after.key())) {
            int delta = after.amount() - before.amount();
            if (delta != 0) {
                deltas.merge(before.key(), delta, Integer::sum);
            }
            return;
        }
        if (before != null) {
            deltas.merge(before.key(), -before.amount(), Integer::sum);
        }
        if (after != null) {
            deltas.merge(after.key(), after.amount(), Integer::sum);
        }
    }

    /**
     * Turns a stack into an item key and count, or returns null for anything that counts as an
     * empty slot.
     */
    private static ItemSnapshot snapshot(class_1799 stack) {
        if (stack == null || stack.method_7960() || stack.method_7947() <= 0) {
            return null;
        }
        String itemType = itemType(stack);
        if (itemType == null || itemType.isBlank() || "minecraft:air".equals(itemType)) {
            return null;
        }
        return new ItemSnapshot(new ItemKey(itemType, itemData(stack)), stack.method_7947());
    }

    /**
     * True for class_2614, class_2608 and class_2601 containers, which are the sources allowed to
     * log both sides of a move.
     */
    private static boolean isAutomationContainer(class_1263 container) {
        return container instanceof class_2614
                || container instanceof class_2608
                || container instanceof class_2601;
    }

    private static boolean isHopperContainer(class_1263 container) {
        return container instanceof class_2615;
    }

    /**
     * The actor for a transfer is chosen only by source type; every case other than class_2608 and
     * class_2601 falls to "#hopper".
     */
    private static String hopperMoveActor(class_1263 source, class_1263 destination) {
        if (source instanceof class_2608) {
            return "#dropper";
        }
        if (source instanceof class_2601) {
            return "#dispenser";
        }
        if (isHopperContainer(source) || isHopperContainer(destination)) {
            return "#hopper";
        }
        return "#hopper";
    }

    /**
     * Either logs the transfer, or only records it as an automation delta for subtraction from
     * menu polling.
     */
    private static void logOrRecordAutomatedContainer(CoreProtectRuntime runtime, class_1263 container, String action,
            ItemSnapshot item, String actor, ContainerLocation fallback, boolean logEntry) {
        if (logEntry) {
            logAutomatedContainer(runtime, container, action, item, actor, fallback);
        } else {
            recordAutomatedContainerDelta(container, action, item, fallback, System.currentTimeMillis());
        }
    }

    /**
     * Logs one automated transfer at the container's resolved location, with no slot or context.
     * The automation delta is recorded before the blacklist checks, so subtraction still happens
     * for blacklisted actors.
     */
    private static void logAutomatedContainer(CoreProtectRuntime runtime, class_1263 container, String action,
            ItemSnapshot item, String actor, ContainerLocation fallback) {
        if (actor == null || actor.isBlank()) {
            actor = "#hopper";
        }
        ContainerLocation location = resolveContainerLocation(container, fallback);
        // Logging requires a block state for the container type; recordAutomatedContainerDelta
        // does not.
        if (location == null || location.level() == null || location.pos() == null || location.state() == null) {
            return;
        }

        long now = System.currentTimeMillis();
        String world = FabricEventSupport.worldName(location.level());
        class_2338 pos = location.pos();
        if (isSuppressed(world, pos.method_10263(), pos.method_10264(), pos.method_10260(), now)) {
            return;
        }
        String containerType = FabricEventSupport.blockType(location.state());
        recordAutomationDelta(world, pos, item.key(), "add".equalsIgnoreCase(action) ? item.amount() : -item.amount(), now);
        if (FabricEventSupport.isBlacklisted(runtime, actor)
                || FabricEventSupport.isBlacklisted(runtime, actor, item.key().itemType())) {
            return;
        }
        runtime.logContainer(new ContainerLogEntry(now, actor, action, world, pos.method_10263(), pos.method_10264(),
                pos.method_10260(), containerType, item.key().itemType(), item.key().itemData(), item.amount()));
    }

    /**
     * Record-only counterpart of logAutomatedContainer, used when the move should not appear in
     * the log.
     */
    private static void recordAutomatedContainerDelta(class_1263 container, String action, ItemSnapshot item,
            ContainerLocation fallback, long now) {
        ContainerLocation location = resolveContainerLocation(container, fallback);
        if (location == null || location.level() == null || location.pos() == null) {
            return;
        }
        String world = FabricEventSupport.worldName(location.level());
        class_2338 pos = location.pos();
        if (isSuppressed(world, pos.method_10263(), pos.method_10264(), pos.method_10260(), now)) {
            return;
        }
        recordAutomationDelta(world, pos, item.key(), "add".equalsIgnoreCase(action) ? item.amount() : -item.amount(), now);
    }

    /**
     * Appends to the per-location list, creating a synchronized list the first time a location is
     * seen. Zero amounts and blank worlds are ignored.
     */
    private static void recordAutomationDelta(String world, class_2338 pos, ItemKey key, int amount, long now) {
        if (world == null || world.isBlank() || pos == null || key == null || amount == 0) {
            return;
        }
        RECENT_AUTOMATION_DELTAS
                .computeIfAbsent(locationKey(world, pos.method_10263(), pos.method_10264(), pos.method_10260()),
                        k -> Collections.synchronizedList(new ArrayList<>()))
                .add(new RecentAutomationDelta(key, amount, now));
    }

    // Subtracts recent automated transfers at this location from the player's menu deltas
    private static Map<ItemKey, SlotDelta> removeRecentAutomationDeltas(String world, class_2338 pos,
            Map<ItemKey, SlotDelta> deltas, long now) {
        // Each automation delta younger than the TTL reduces a player delta for the same key in
        // the same direction. For example, player +10 stone minus automation +4 leaves +6. A -3
        // automation delta leaves +10 untouched, and +12 removes the key.
        if (world == null || world.isBlank() || pos == null || deltas == null || deltas.isEmpty()) {
            return deltas;
        }
        List<RecentAutomationDelta> automationDeltas = RECENT_AUTOMATION_DELTAS
                .get(locationKey(world, pos.method_10263(), pos.method_10264(), pos.method_10260()));
        if (automationDeltas == null || automationDeltas.isEmpty()) {
            return deltas;
        }

        Map<ItemKey, SlotDelta> adjusted = new LinkedHashMap<>(deltas);
        // The shared list is read while holding its lock because hooks and cleanup also modify it.
        synchronized (automationDeltas) {
            for (RecentAutomationDelta automationDelta : automationDeltas) {
                if (automationDelta == null || automationDelta.key() == null
                        || now - automationDelta.loggedAt() < 0L
                        || now - automationDelta.loggedAt() > AUTOMATION_CONTEXT_TTL_MILLIS) {
                    continue;
                }

                SlotDelta playerDelta = adjusted.get(automationDelta.key());
                if (playerDelta == null || Integer.signum(playerDelta.amount()) != Integer.signum(automationDelta.amount())) {
                    continue;
                }

                // The reduction never exceeds the player's own amount, so the result is zero or
                // keeps the player's sign.
                int amount = Math.abs(playerDelta.amount()) - Math.min(Math.abs(playerDelta.amount()), Math.abs(automationDelta.amount()));
                if (amount == 0) {
                    adjusted.remove(automationDelta.key());
                } else {
                    // The original add and remove slots are kept, so preferredSlot still points at
                    // the slot the player touched.
                    adjusted.put(automationDelta.key(),
                            new SlotDelta(amount * Integer.signum(playerDelta.amount()), playerDelta.addSlot(), playerDelta.removeSlot()));
                }
            }
        }
        return adjusted;
    }

    /**
     * A placed block entity resolves to its own position. Otherwise a fallback is accepted only
     * for a class_1258 whose method_5405 holds for the block entity at that fallback position.
     */
    private static ContainerLocation resolveContainerLocation(class_1263 container, ContainerLocation fallback) {
        if (container instanceof class_2586 blockEntity && blockEntity.method_11002()) {
            return new ContainerLocation(blockEntity.method_10997(), blockEntity.method_11016(), blockEntity.method_11010());
        }
        if (fallback == null || fallback.level() == null || fallback.pos() == null) {
            return null;
        }
        // A fallback without a state gets the state currently in the level at that position.
        class_2680 fallbackState = fallback.state() == null ? fallback.level().method_8320(fallback.pos()) : fallback.state();
        // Only a compound container that contains the block entity at the fallback position resolves there
        if (!(container instanceof class_1258 compoundContainer)) {
            return null;
        }
        class_2586 fallbackBlockEntity = fallback.level().method_8321(fallback.pos());
        if (fallbackBlockEntity instanceof class_1263 contained && compoundContainer.method_5405(contained)) {
            return new ContainerLocation(fallback.level(), fallback.pos(), fallbackState);
        }
        return null;
    }

    /**
     * The block next to a placed source, in the direction given by whichever of the two direction
     * properties its state has. Returns null if the state has neither.
     */
    private static ContainerLocation attachedContainerLocation(class_1263 source) {
        if (!(source instanceof class_2586 blockEntity) || !blockEntity.method_11002()) {
            return null;
        }
        class_2680 state = blockEntity.method_11010();
        class_2350 direction = null;
        if (state.method_28498(class_2377.field_11129)) {
            direction = state.method_11654(class_2377.field_11129);
        } else if (state.method_28498(class_2315.field_10918)) {
            direction = state.method_11654(class_2315.field_10918);
        }
        if (direction == null) {
            return null;
        }
        return locationAt(blockEntity.method_10997(), blockEntity.method_11016().method_10093(direction));
    }

    /**
     * Returns null unless the destination is a class_2615 whose level is known.
     */
    private static ContainerLocation sourceContainerLocation(class_1263 destination) {
        if (!(destination instanceof class_2615 hopper)) {
            return null;
        }
        class_1937 level = containerLevel(destination);
        if (level == null) {
            return null;
        }
        // The block directly above the hopper
        return locationAt(level, class_2338.method_49637(
                hopper.method_11266(),
                hopper.method_11264() + 1.0D,
                hopper.method_11265()));
    }

    /**
     * Reads the current state at pos without checking that a container is there;
     * resolveContainerLocation does that check.
     */
    private static ContainerLocation locationAt(class_1937 level, class_2338 pos) {
        if (level == null || pos == null) {
            return null;
        }
        class_2680 state = level.method_8320(pos);
        return new ContainerLocation(level, pos, state);
    }

    private static String itemType(class_1799 stack) {
        return ItemUtils.itemType(stack);
    }

    private static String itemData(class_1799 stack) {
        return ItemUtils.itemData(stack);
    }

    /**
     * True only if the player's last menu action is between 0 and ACTION_CONTEXT_TTL_MILLIS old.
     */
    private static boolean hasRecentAction(String identity, long now) {
        Long last = RECENT_MENU_ACTIONS.get(identity);
        if (last == null) {
            return false;
        }
        if (now - last < 0L || now - last > ACTION_CONTEXT_TTL_MILLIS) {
            // The two-argument remove deletes only this exact timestamp, so a newer action written
            // concurrently is kept.
            RECENT_MENU_ACTIONS.remove(identity, last);
            return false;
        }
        return true;
    }

    /**
     * Runs every tick and drops entries past their TTL from each map. Suppressed locations use
     * their own expiry times.
     */
    private static void cleanup(long now) {
        RECENT_OPEN_CONTEXTS.entrySet().removeIf(entry -> now - entry.getValue().updatedAt() > OPEN_CONTEXT_TTL_MILLIS);
        RECENT_MENU_ACTIONS.entrySet().removeIf(entry -> now - entry.getValue() > ACTION_CONTEXT_TTL_MILLIS);
        RECENT_LOGS.entrySet().removeIf(entry -> now - entry.getValue() > DEDUP_WINDOW_MILLIS);
        SUPPRESSED_LOCATIONS.entrySet().removeIf(entry -> entry.getValue() <= now);
        // Each location list is pruned while holding its lock. The location entry itself is
        // removed once its list is empty.
        RECENT_AUTOMATION_DELTAS.entrySet().removeIf(entry -> {
            List<RecentAutomationDelta> automationDeltas = entry.getValue();
            if (automationDeltas == null) {
                return true;
            }
            synchronized (automationDeltas) {
                automationDeltas.removeIf(delta -> delta == null
                        || now - delta.loggedAt() > AUTOMATION_CONTEXT_TTL_MILLIS);
                return automationDeltas.isEmpty();
            }
        });
    }

    /**
     * Expired entries are removed when they are read; the conditional remove keeps a newer expiry
     * written meanwhile.
     */
    private static boolean isSuppressed(String world, int x, int y, int z, long now) {
        Long suppressedUntil = SUPPRESSED_LOCATIONS.get(locationKey(world, x, y, z));
        if (suppressedUntil == null) {
            return false;
        }
        if (suppressedUntil <= now) {
            SUPPRESSED_LOCATIONS.remove(locationKey(world, x, y, z), suppressedUntil);
            return false;
        }
        return true;
    }

    /**
     * The world name followed by x, y and z, all separated by "|". The dedup keys in logSlotDeltas
     * use the same separator.
     */
    private static String locationKey(String world, int x, int y, int z) {
        return world + "|" + x + "|" + y + "|" + z;
    }

    /**
     * Package-visible delegate to FabricBlockGroups; recordPossibleOpen uses it as its filter.
     */
    static boolean isLikelyContainer(class_2680 state, class_2586 blockEntity) {
        return FabricBlockGroups.isLikelyContainer(state, blockEntity);
    }

    private static boolean isDirectContainerType(class_2680 state) {
        return FabricBlockGroups.isDirectContainerBlock(state);
    }

    /**
     * Matched by the ":ender_chest" suffix of the block type string.
     */
    private static boolean isEnderChestContext(ContainerContext context) {
        return context != null && context.containerType() != null && context.containerType().endsWith(":ender_chest");
    }

    /**
     * A remembered container position with its block type and the time it was recorded or last
     * refreshed.
     */
    private record ContainerContext(String world, int x, int y, int z, String containerType, long updatedAt) {
        /**
         * Compares only the world and coordinates; the block type and timestamp are ignored.
         */
        boolean sameLocation(ContainerContext other) {
            return other != null && x == other.x && y == other.y && z == other.z && Objects.equals(world, other.world);
        }

        /**
         * Same position and type with a new timestamp, so the TTL restarts.
         */
        ContainerContext refresh(long now) {
            return new ContainerContext(world, x, y, z, containerType, now);
        }
    }

    /**
     * containerId must match the menu's field_7763 for the stored slots to count as a baseline.
     */
    private record MenuSnapshot(int containerId, ContainerContext context, Map<Integer, ItemSnapshot> slots) {
    }

    /**
     * Everything flushDirectContainerChanges needs to compare a container again on the next tick.
     */
    private record PendingDirectContainerChange(class_3218 level, class_2338 pos, String actor, String world,
            String containerType, Map<Integer, ItemSnapshot> before) {
    }

    /**
     * One automated transfer at a location. Positive amounts are additions and negative ones
     * removals.
     */
    private record RecentAutomationDelta(ItemKey key, int amount, long loggedAt) {
    }

    private record ItemSnapshot(ItemKey key, int amount) {
    }

    /**
     * Equality covers both type and data, so the same type with different data counts as separate
     * items everywhere in this class.
     */
    private record ItemKey(String itemType, String itemData) {
    }

    /**
     * A net change for one item key. addSlot and removeSlot remember which slot the positive and
     * negative contributions came from.
     */
    private record SlotDelta(int amount, Integer addSlot, Integer removeSlot) {
        /**
         * A zero amount takes the removal branch.
         */
        static SlotDelta of(int amount, Integer slot) {
            return amount > 0
                    ? new SlotDelta(amount, slot, null)
                    : new SlotDelta(amount, null, slot);
        }

        /**
         * Sums the amounts, and a non-null slot from the newer delta wins.
         */
        SlotDelta merge(SlotDelta other) {
            if (other == null) {
                return this;
            }
            return new SlotDelta(
                    this.amount + other.amount,
                    other.addSlot != null ? other.addSlot : this.addSlot,
                    other.removeSlot != null ? other.removeSlot : this.removeSlot);
        }

        /**
         * Sums the amounts, and the slot already held is kept.
         */
        SlotDelta mergePreservingFirstSlot(SlotDelta other) {
            if (other == null) {
                return this;
            }
            return new SlotDelta(
                    this.amount + other.amount,
                    this.addSlot != null ? this.addSlot : other.addSlot,
                    this.removeSlot != null ? this.removeSlot : other.removeSlot);
        }

        /**
         * A net gain reports the add slot; a net loss reports the remove slot.
         */
        Integer preferredSlot() {
            return this.amount > 0 ? this.addSlot : this.removeSlot;
        }
    }

    /**
     * A container item handed in by callers as the before state. The three-argument constructor
     * leaves the slot null, so automationSlots gives it a synthetic slot.
     */
    public record AutomationItem(String itemType, String itemData, int amount, Integer slot) {
        public AutomationItem(String itemType, String itemData, int amount) {
            this(itemType, itemData, amount, null);
        }
    }

    /**
     * resolveContainerLocation may return one with a null state; logAutomatedContainer refuses
     * those.
     */
    private record ContainerLocation(class_1937 level, class_2338 pos, class_2680 state) {
    }

    /**
     * The ordinal of each constant is logged as the slot number, from FEET = 0 to OFFHAND = 5.
     * Reordering the constants would change the logged slots.
     */
    public enum EquipmentKey {
        FEET,
        LEGS,
        CHEST,
        HEAD,
        MAINHAND,
        OFFHAND
    }
}
