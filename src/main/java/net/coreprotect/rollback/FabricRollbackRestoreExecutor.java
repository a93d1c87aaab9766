package net.coreprotect.rollback;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.coreprotect.CoreProtect;
import net.coreprotect.command.CommandArguments;
import net.coreprotect.command.CommandBusyGuard;
import net.coreprotect.command.CommandThrottle;
import net.coreprotect.command.parser.TimeParser;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.database.CoreProtectDatabase;
import net.coreprotect.database.UserIdentityResolver;
import net.coreprotect.event.FabricContainerEvents;
import net.coreprotect.event.FabricEntityEvents;
import net.coreprotect.fabric.adapter.FabricAdapters;
import net.coreprotect.language.Phrase;
import net.coreprotect.lookup.FabricLookupExecutor;
import net.coreprotect.lookup.LookupExecutor;
import net.coreprotect.lookup.LookupParser;
import net.coreprotect.lookup.LookupRequest;
import net.coreprotect.message.Messages;
import net.coreprotect.platform.FabricPlatformSender;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.ErrorReporter;
import net.coreprotect.util.FabricChestSupport;
import net.coreprotect.util.FabricDoubleBlockSupport;
import net.coreprotect.util.FabricItemData;
import net.coreprotect.util.WorldNames;
import net.minecraft.class_1263;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1661;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2244;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2742;
import net.minecraft.class_2756;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8242;
import net.minecraft.server.MinecraftServer;

/**
 * Rolls back and restores logged changes. The matching rows are read off the server thread with
 * the lookup's filters; the world is then changed on the server thread and the rows are marked
 * through the consumer. A preview only shows the block changes to the player until /co apply or
 * /co cancel.
 */
public final class FabricRollbackRestoreExecutor implements RollbackRestoreExecutor, UndoExecutor {
    /**
     * The tables read. Within one second a rollback applies block rows first, then sign, container
     * and item rows, and block placements last (see Change.order), so a broken container is back
     * before its items are and a placed one keeps its items until they are taken out. A restore
     * runs in the exact reverse order.
     */
    private static final List<String> TABLES = List.of("block", "sign", "container", "item");
    /** Actions whose rows a rollback can carry out, besides ITEM_ACTIONS; others are refused. */
    private static final Set<String> ROLLBACK_ACTIONS = Set.of("block_break", "block_place", "kill", "sign", "container",
        "container_add", "container_remove", "item");
    /**
     * The item-table action ids each name selects. Ids overlap, for example 8 is in item_drop and
     * item_break, and the set only adds a shared id once. ITEM_GAINS is item_pickup's set; every
     * other item id counts as a loss in moveItems.
     */
    private static final Map<String, Set<Integer>> ITEM_ACTIONS = Map.of("item_pickup", Set.of(3, 4, 10, 12),
        "item_drop", Set.of(2, 5, 6, 7, 8, 9, 11), "item_break", Set.of(8), "item_destroy", Set.of(9), "item_create", Set.of(10),
        "item_sell", Set.of(11), "item_buy", Set.of(12));
    /** Item actions by which the player gained items: pickup, withdraw, create and buy. */
    private static final Set<Integer> ITEM_GAINS = Set.of(3, 4, 10, 12);
    /** Indexes into the summary counts, in the order of the ROLLBACK_CHANGED alternatives. */
    private static final int BLOCKS = 0;
    /**
     * kind + 1 is the ROLLBACK_CHANGED alternative: BLOCKS gives "{1}", SIGNS gives "{4}".
     */
    private static final int ITEMS = 1;
    private static final int ENTITIES = 2;
    private static final int SIGNS = 3;

    /** Shared with lookup, page and near; rollbacks take their parameter completion from it. */
    private final LookupExecutor lookupExecutor;
    /** The last carried-out operation of each sender, which /co undo reverses. */
    private final Map<String, Operation> lastOperations = new ConcurrentHashMap<>();
    /**
     * At most one pending preview per sender identity; showPreview refreshes and replaces an older
     * one.
     */
    private final Map<String, Preview> previews = new ConcurrentHashMap<>();

    public FabricRollbackRestoreExecutor(LookupExecutor lookupExecutor) {
        this.lookupExecutor = Objects.requireNonNull(lookupExecutor, "lookupExecutor");
    }

    @Override
    public void execute(PlatformSender sender, String label, RollbackMode mode, List<String> args) {
        Objects.requireNonNull(sender, "sender");
        // While an upgrade or purge runs, nothing is parsed, read or changed.
        String busyMessage = CommandBusyGuard.upgradeOrPurgeMessage();
        if (busyMessage != null) {
            sender.sendMessage(busyMessage);
            return;
        }
        CoreProtectRuntime runtime = runtime();
        CoreProtectConfig config = runtime == null ? null : runtime.config();
        CoreProtectDatabase database = runtime == null ? null : runtime.database();
        if (config == null || database == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }

        // The alternative for ROLLBACK_PREVIEW_PLAYERS and ROLLBACK_STARTED: {1} rollback, {2}
        // restore.
        String modeSelector = mode == RollbackMode.ROLLBACK ? "{1}" : "{2}";
        // #preview is taken out first, since the lookup parser would read it as a user.
        List<String> arguments = new ArrayList<>();
        boolean preview = false;
        // #preview matches in any case and with surrounding spaces. Every copy is removed.
        for (String argument : CommandArguments.mergeSeparatedValues(args)) {
            if ("#preview".equalsIgnoreCase(argument.trim())) {
                preview = true;
            }
            else {
                arguments.add(argument);
            }
        }
        // A command with only #preview counts as having no parameters.
        if (arguments.isEmpty()) {
            sender.sendMessage(Messages.prefixed(Phrase.MISSING_PARAMETERS, "/" + label + " " + mode.name().toLowerCase(Locale.ROOT) + " <params>"));
            return;
        }
        // The preview blocks go to this player's client alone, and showPreview casts the sender to
        // FabricPlatformSender.
        if (preview && !(sender instanceof FabricPlatformSender && sender.isPlayer())) {
            sender.sendMessage(Messages.prefixed(Phrase.ROLLBACK_PREVIEW_PLAYERS, modeSelector));
            return;
        }
        // Unlike a lookup, every rollback and restore needs a time, whatever else is given.
        if (!hasTime(arguments)) {
            sender.sendMessage(Messages.prefixed(Phrase.MISSING_LOOKUP_TIME, mode == RollbackMode.ROLLBACK ? "{2}" : "{3}"));
            return;
        }
        // A player who names no area works around himself, within the configured default radius.
        // It goes first, so a bare key left at the end cannot take it as its value.
        if (sender.isPlayer() && arguments.stream().map(argument -> argument.toLowerCase(Locale.ROOT))
                .noneMatch(argument -> argument.startsWith("r:") || argument.startsWith("radius:"))) {
            arguments.add(0, "r:" + config.defaultRadius());
        }
        LookupParser.ParseResult parsed = LookupParser.parse(arguments, sender.worldName(), sender.location(), config, sender);
        if (parsed.error() != null) {
            sender.sendMessage(Messages.prefixed(parsed.error()));
            return;
        }
        LookupRequest request = parsed.request();
        // One unsupported action refuses the whole command. This check comes before the throttle
        // slot is taken, so refusing leaves no slot held.
        for (String action : request.actionsLower()) {
            if (!ROLLBACK_ACTIONS.contains(action) && !ITEM_ACTIONS.containsKey(action)) {
                sender.sendMessage(Messages.prefixed(Phrase.ACTION_NOT_SUPPORTED));
                return;
            }
        }
        // The throttle slot is held until the operation is carried out, so one sender runs one
        // operation at a time.
        if (!CommandThrottle.beginLookup(sender, CommandThrottle.LOOKUP_COMMAND_MILLIS)) {
            sender.sendMessage(Messages.prefixed(Phrase.DATABASE_BUSY));
            return;
        }

        // The slot taken above is given back by finishLookup: in the async task when nothing is
        // applied, otherwise in the finally on the server thread.
        boolean previewOnly = preview;
        // With the count flag the rows are read and counted but nothing changes, and no start
        // message goes out.
        boolean countOnly = CommandArguments.hasCountFlag(arguments);
        // Kept with the operation, so undo and apply name the same target as the start message.
        String target = request.usersLower().isEmpty() ? "#global" : String.join(", ", request.usersLower());
        if (!previewOnly && !countOnly) {
            Messages.sendGlobalMessage(sender, Phrase.build(Phrase.ROLLBACK_STARTED, modeSelector, target));
        }
        // Taken before the read, so the reported length includes the database time.
        long started = System.currentTimeMillis();
        String prefix = config.tablePrefixEffective();
        // The read runs on the common pool, away from the server thread; only the world changes go
        // back to it.
        CompletableFuture.runAsync(() -> {
            List<Change> changes = read(sender, database, prefix, request, mode);
            // A null list means read has already told the sender why. With the count flag even
            // zero rows are reported as a count.
            if (changes == null || countOnly || changes.isEmpty()) {
                if (changes != null) {
                    sender.sendMessage(countOnly
                        ? Messages.prefixed(Phrase.LOOKUP_ROWS_FOUND, String.format("%,d", changes.size()), changes.size() == 1 ? "{1}" : "{2}")
                        : Messages.prefixed(Phrase.NO_RESULTS));
                }
                CommandThrottle.finishLookup(sender);
                return;
            }
            Operation operation = new Operation(mode, changes, target);
            onServer(sender, () -> {
                try {
                    // A preview holds the slot only while its blocks are sent; /co apply later
                    // runs without a slot.
                    if (previewOnly) {
                        showPreview(sender, operation);
                    }
                    else {
                        // Type notes appear only here; undo and applying a preview pass none.
                        apply(sender, operation, started, typeNotes(request));
                    }
                }
                finally {
                    CommandThrottle.finishLookup(sender);
                }
            });
        });
    }

    @Override
    public List<String> tabComplete(PlatformSender sender, String label, RollbackMode mode, List<String> args) {
        // The lookup's parameter names, plus the flag only rollbacks and restores take.
        List<String> options = new ArrayList<>(lookupExecutor.tabComplete(sender, label, args));
        // #preview is offered only for the first argument.
        if (args.size() == 1 && "#preview".startsWith(args.get(0).toLowerCase(Locale.ROOT))) {
            options.add("#preview");
        }
        return options;
    }

    /**
     * Carries out the rows of the last operation again in the other direction and in reverse
     * order; that becomes the last operation, so a second undo redoes it.
     */
    @Override
    public void undo(PlatformSender sender) {
        Objects.requireNonNull(sender, "sender");
        // Removed before the work is queued, so a second undo sent meanwhile finds nothing. apply
        // stores the reversed operation as the new last one.
        Operation last = lastOperations.remove(sender.identity());
        if (last == null) {
            sender.sendMessage(Messages.prefixed(Phrase.ROLLBACK_UNDO_NONE));
            return;
        }
        // Reversed on a copy. A rollback list is newest first, so reversed it replays oldest
        // first, as a restore does.
        List<Change> changes = new ArrayList<>(last.changes());
        Collections.reverse(changes);
        RollbackMode mode = last.mode() == RollbackMode.ROLLBACK ? RollbackMode.RESTORE : RollbackMode.ROLLBACK;
        long started = System.currentTimeMillis();
        onServer(sender, () -> apply(sender, new Operation(mode, changes, last.target()), started, List.of()));
    }

    public void applyPreview(PlatformSender sender) {
        Preview preview = previews.remove(Objects.requireNonNull(sender, "sender").identity());
        if (preview == null) {
            sender.sendMessage(Messages.prefixed(Phrase.ROLLBACK_PREVIEW_NONE));
            return;
        }
        long started = System.currentTimeMillis();
        // The preview's rows are the ones read when it was made; they are not read again.
        onServer(sender, () -> apply(sender, preview.operation(), started, List.of()));
    }

    public void cancelPreview(PlatformSender sender) {
        Preview preview = previews.remove(Objects.requireNonNull(sender, "sender").identity());
        if (preview == null) {
            sender.sendMessage(Messages.prefixed(Phrase.ROLLBACK_PREVIEW_NONE));
            return;
        }
        onServer(sender, () -> {
            refresh(sender, preview);
            sender.sendMessage(Messages.prefixed(Phrase.ROLLBACK_PREVIEW_CANCELLED));
        });
    }

    /**
     * Changes the world row by row, marks the rows that were carried out and tells the sender what
     * changed. Rows that could not be carried out keep their rolled_back value.
     */
    private void apply(PlatformSender sender, Operation operation, long started, List<String> notes) {
        CoreProtectRuntime runtime = runtime();
        if (runtime == null || runtime.config() == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }
        boolean rollback = operation.mode() == RollbackMode.ROLLBACK;
        int[] counts = new int[4];
        List<Change> applied = new ArrayList<>();
        // Insertion order keeps the tables in the order rows were applied. A table with no applied
        // row gets no update.
        Map<String, List<Long>> rowIds = new LinkedHashMap<>();
        for (Change change : operation.changes()) {
            int kind = applyChange(runtime, change, rollback);
            if (kind >= 0) {
                counts[kind]++;
                applied.add(change);
                rowIds.computeIfAbsent(change.table(), table -> new ArrayList<>()).add(change.id());
            }
        }
        String prefix = runtime.config().tablePrefixEffective();
        // The marks go through the consumer queue instead of being written on the server thread.
        rowIds.forEach((table, ids) -> runtime.queueRollbackUpdate(prefix + table, ids, rollback ? 0 : 1, rollback ? 1 : 0));
        // Only applied rows are kept, so an undo leaves failed rows alone. This replaces the
        // sender's earlier operation even when nothing applied.
        lastOperations.put(sender.identity(), new Operation(operation.mode(), applied, operation.target()));

        Messages.sendGlobalMessage(sender, Phrase.build(Phrase.ROLLBACK_COMPLETED, rollback ? "{1}" : "{2}", operation.target()));
        for (String note : notes) {
            sender.sendMessage(Messages.prefixed(note));
        }
        for (int kind = 0; kind < counts.length; kind++) {
            // Blocks are always reported; the other kinds only when some of them changed.
            if (kind == BLOCKS || counts[kind] > 0) {
                sender.sendMessage(Messages.prefixed(Phrase.ROLLBACK_CHANGED, "{" + (kind + 1) + "}", String.format("%,d", counts[kind])));
            }
        }
        // Locale.ROOT keeps the dot, so the "1.0" test works in any default locale. For example
        // 1049 ms gives "1.0" and the singular alternative.
        String seconds = String.format(Locale.ROOT, "%.1f", (System.currentTimeMillis() - started) / 1000.0);
        sender.sendMessage(Messages.prefixed(Phrase.ROLLBACK_LENGTH, seconds, "1.0".equals(seconds) ? "{1}" : "{2}"));
    }

    /**
     * Sends the block changes to the player alone and keeps the operation until /co apply or
     * /co cancel. A preview still pending is taken back first.
     */
    private void showPreview(PlatformSender sender, Operation operation) {
        // Taken back first, so the old preview's blocks do not stay on the client next to the new
        // ones.
        Preview old = previews.remove(sender.identity());
        if (old != null) {
            refresh(sender, old);
        }
        FabricPlatformSender player = (FabricPlatformSender) sender;
        boolean rollback = operation.mode() == RollbackMode.ROLLBACK;
        Set<Shown> shown = new LinkedHashSet<>();
        int count = 0;
        for (Change change : operation.changes()) {
            // Only block rows other than kills are shown. Sign, container, item and kill rows are
            // still carried out on /co apply.
            class_3218 level = "block".equals(change.table()) && change.action() != 3 ? level(change.world()) : null;
            boolean sent = false;
            for (Placement placement : level == null ? List.<Placement>of() : placements(level, change, rollback)) {
                if (player.sendBlockPreview(level, placement.pos(), placement.state())) {
                    shown.add(new Shown(level, placement.pos()));
                    sent = true;
                }
            }
            // Counts rows, not positions: a bed whose two halves were both sent counts once.
            count += sent ? 1 : 0;
        }
        // Stored even when nothing could be shown, so /co apply still carries out the other rows.
        previews.put(sender.identity(), new Preview(operation, shown));
        sender.sendMessage(Messages.prefixed(Phrase.ROLLBACK_PREVIEW, String.format("%,d", count), count == 1 ? "{1}" : "{2}"));
    }

    private static void refresh(PlatformSender sender, Preview preview) {
        if (sender instanceof FabricPlatformSender player) {
            for (Shown shown : preview.shown()) {
                player.refreshBlock(shown.level(), shown.pos());
            }
        }
    }

    /**
     * Returns the summary count the row adds to (BLOCKS, ITEMS, ENTITIES or SIGNS), or -1 when
     * nothing could be done, for example because the world, the container or the player is gone.
     */
    private static int applyChange(CoreProtectRuntime runtime, Change change, boolean rollback) {
        class_3218 level = level(change.world());
        // The item and entity settings are read per world. Signs and blocks have no setting.
        CoreProtectConfig config = runtime.config(change.world());
        if (level == null || config == null) {
            return -1;
        }
        class_2338 pos = change.pos();
        return switch (change.table()) {
            case "sign" -> writeSign(level, pos, change, rollback) ? SIGNS : -1;
            // With item rollback off, nothing is moved and the row counts as not done.
            case "container", "item" -> config.rollbackItemsEnabled() && moveItems(level, pos, change, rollback) ? ITEMS : -1;
            default -> {
                // In the block table, action 3 is a kill.
                if (change.action() == 3) {
                    yield config.rollbackEntitiesEnabled() && changeEntity(level, change, rollback) ? ENTITIES : -1;
                }
                List<Placement> placements = placements(level, change, rollback);
                for (Placement placement : placements) {
                    level.method_8652(placement.pos(), placement.state(), 3);
                    // Runs after each placement, with the state just set.
                    FabricChestSupport.updateDoubleChest(level, placement.pos(), placement.state(), false);
                }
                // No placements means the target block could not be built, for example an unknown
                // id.
                yield placements.isEmpty() ? -1 : BLOCKS;
            }
        };
    }

    /**
     * The block states a block row sets: the row's own position, plus the other half of a bed or
     * a two-high block, which the game keeps as a second block.
     */
    private static List<Placement> placements(class_3218 level, Change change, boolean rollback) {
        class_2680 state = targetState(change, rollback);
        if (state == null) {
            return List.of();
        }
        class_2338 pos = change.pos();
        List<Placement> placements = new ArrayList<>(2);
        placements.add(new Placement(pos, state));
        if (state.method_26215()) {
            // Taking away one half takes the other half with it.
            class_2680 current = level.method_8320(pos);
            // other stays equal to pos when the current block has no second half.
            class_2338 other = pos;
            if (FabricDoubleBlockSupport.isBed(current)) {
                other = FabricDoubleBlockSupport.bedHeadPos(pos, current);
                // The row may be either half: when the head is pos itself, the foot is the other
                // half.
                other = other.equals(pos) ? FabricDoubleBlockSupport.bedFootPos(pos, current) : other;
            }
            else if (FabricDoubleBlockSupport.isBisected(current)) {
                other = FabricDoubleBlockSupport.upperPos(pos, current);
                other = other.equals(pos) ? FabricDoubleBlockSupport.lowerPos(pos, current) : other;
            }
            // The other half is cleared only if it still holds the same block, so a different
            // block placed there since stays.
            if (!other.equals(pos) && level.method_8320(other).method_27852(current.method_26204())) {
                placements.add(new Placement(other, state));
            }
        }
        // Breaks are logged at the bed's foot and the lower half, so the other half is added.
        else if (FabricDoubleBlockSupport.isBed(state)) {
            class_2338 head = FabricDoubleBlockSupport.bedHeadPos(pos, state);
            if (!head.equals(pos)) {
                placements.add(new Placement(head, state.method_11657(class_2244.field_9967, class_2742.field_12560)));
            }
        }
        else if (FabricDoubleBlockSupport.isBisected(state)) {
            class_2338 upper = FabricDoubleBlockSupport.upperPos(pos, state);
            if (!upper.equals(pos)) {
                placements.add(new Placement(upper, state.method_11657(class_2741.field_12533, class_2756.field_12609)));
            }
        }
        return placements;
    }

    /**
     * A rollback puts back what a break took away and what stood before a placement; a restore
     * puts the placement back and takes away again what the break took away.
     */
    private static class_2680 targetState(Change change, boolean rollback) {
        // Rollback of a break, or restore of a placement: the logged block. Rollback of a
        // placement: the block before it, or air. Restore of a break: air.
        if (rollback != (change.action() == 1)) {
            return state(change.string("blockdata"), change.type());
        }
        // previous is only set on the oldest placement at a position. Any other placement rolls
        // back to air, and an older row at that position sets what finally stands.
        String before = rollback ? change.previous() : null;
        return before == null ? state(null, "minecraft:air") : state(before, null);
    }

    /**
     * Reads "type=<id> data=<name=value,...>" as FabricEventSupport.blockData writes it; other
     * tokens are left aside. Returns null for an id that is not a block, such as an entity.
     */
    private static class_2680 state(String blockdata, String fallbackType) {
        // The type token wins over the fallback. With neither, the empty id matches no block and
        // the result is null.
        class_2248 block = Ids.BLOCKS.get(Objects.requireNonNullElse(token(blockdata, "type"), Objects.requireNonNullElse(fallbackType, "")));
        if (block == null) {
            return null;
        }
        class_2680 state = block.method_9564();
        String data = token(blockdata, "data");
        // Example: "data=facing=north,half=top". A pair with no name before '=', an unknown name,
        // or a value that does not parse leaves that property at its default.
        for (String pair : data == null ? new String[0] : data.split(",")) {
            int split = pair.indexOf('=');
            for (class_2769<?> property : block.method_9564().method_28501()) {
                if (split > 0 && property.method_11899().equals(pair.substring(0, split))) {
                    state = withValue(state, property, pair.substring(split + 1));
                }
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> class_2680 withValue(class_2680 state, class_2769<T> property, String value) {
        // A value the property cannot parse keeps the state as it was.
        return property.method_11900(value).map(parsed -> state.method_11657(property, parsed)).orElse(state);
    }

    /**
     * A rolled-back kill brings the entity back where it died; a restored one takes away the
     * nearest living entity of that type within two blocks of that place.
     */
    private static boolean changeEntity(class_3218 level, Change change, boolean rollback) {
        // A player victim is stored without a type, so nothing matches here.
        class_1299<?> type = Ids.ENTITIES.get(Objects.requireNonNullElse(change.type(), ""));
        String data = change.string("blockdata");
        // Without px, py or pz tokens the entity goes to the block centre horizontally, for
        // example x=10 becomes 10.5.
        double x = number(data, "px", change.x() + 0.5);
        double y = number(data, "py", change.y());
        double z = number(data, "pz", change.z() + 0.5);
        if (type == null) {
            return false;
        }
        if (rollback) {
            // An entity that cannot be built leaves the row as not done.
            class_1297 entity = FabricAdapters.get().loadEntity(type, entityTag(token(data, "nbt")), level);
            if (entity == null) {
                return false;
            }
            entity.method_48105(level, x, y, z, Set.of(), (float) number(data, "yaw", 0), (float) number(data, "pitch", 0), false);
            return level.method_8649(entity);
        }
        class_1297 nearest = null;
        double nearestDistance = 4.0;
        for (class_1297 entity : level.method_27909()) {
            // Entities of another type, and dead ones, get MAX_VALUE, so they are never chosen.
            // With <=, a tie goes to the later entity in iteration.
            double distance = entity.method_5864() == type && entity.method_5805() ? entity.method_5649(x, y, z) : Double.MAX_VALUE;
            if (distance <= nearestDistance) {
                nearest = entity;
                nearestDistance = distance;
            }
        }
        if (nearest == null) {
            return false;
        }
        // Suppressed before removal, so taking the entity away is not logged as a new row.
        FabricEntityEvents.suppressRemovalLogging(nearest);
        // The first reason in declaration order that passes the check is used. If none passes, the
        // entity stays and the row counts as not done.
        for (class_1297.class_5529 reason : class_1297.class_5529.values()) {
            if (reason.method_31486()) {
                nearest.method_5650(reason);
                return true;
            }
        }
        return false;
    }

    /**
     * The killed entity's saved data from the row's nbt token (compressed NBT in URL-safe Base64,
     * as FabricEntityEvents writes it), so it comes back as it was; an empty tag when the row has
     * none or it cannot be read.
     */
    private static class_2487 entityTag(String nbt) {
        if (nbt == null) {
            return new class_2487();
        }
        try {
            // A malformed Base64 string throws IllegalArgumentException, which the
            // RuntimeException catch turns into an empty tag.
            return class_2507.method_10629(new ByteArrayInputStream(Base64.getUrlDecoder().decode(nbt)), class_2505.method_53898());
        }
        catch (IOException | RuntimeException ignored) {
            return new class_2487();
        }
    }

    /**
     * A container row records an add (1) or a removal (0) at the container, an item row what the
     * player gained or lost. A rollback takes back what was gained and gives back what was lost; a
     * restore does it again.
     */
    private static boolean moveItems(class_3218 level, class_2338 pos, Change change, boolean rollback) {
        class_1792 item = Ids.ITEMS.get(Objects.requireNonNullElse(change.type(), ""));
        boolean container = "container".equals(change.table());
        // Item rows act only on an online player found by name. An offline player gives null, and
        // the row is not done.
        class_1263 inventory = container ? (level.method_8321(pos) instanceof class_1263 found ? found : null) : playerInventory(change.string("user_name"));
        if (item == null || inventory == null) {
            return false;
        }
        if (container) {
            // Suppressed so the rollback's own inventory changes are not logged again.
            FabricContainerEvents.suppressLogging(change.world(), pos);
        }
        // Example: a container add (action 1) is a gain, so a rollback takes those items back out.
        boolean gained = container ? change.action() == 1 : ITEM_GAINS.contains(change.action());
        // Only the main slots of a player's inventory are filled, never armour or the off hand.
        int slots = inventory instanceof class_1661 ? 36 : inventory.method_5439();
        // A missing or zero amount counts as 1.
        int amount = Math.max(1, change.integer("amount"));
        String itemData = change.string("itemdata");
        // Taking away: rollback of a gain, or restore of a loss.
        if (gained == rollback) {
            // Takes from slots in order. Items not found are simply not taken, and the row still
            // counts as done.
            for (int slot = 0; slot < slots && amount > 0; slot++) {
                class_1799 current = inventory.method_5438(slot);
                if (current.method_7960() || !current.method_31574(item) || !FabricItemData.matches(current, itemData)) {
                    continue;
                }
                int taken = Math.min(amount, current.method_7947());
                inventory.method_5447(slot, taken == current.method_7947() ? class_1799.field_8037 : current.method_46651(current.method_7947() - taken));
                amount -= taken;
            }
            return true;
        }
        // The logged slot is tried first when it is in range and the stack fits there.
        Integer loggedSlot = change.row().get("slot") instanceof Number number ? number.intValue() : null;
        while (amount > 0) {
            class_1799 stack = FabricItemData.createStack(item, amount, itemData);
            int slot = loggedSlot != null && loggedSlot >= 0 && loggedSlot < slots && fits(inventory.method_5438(loggedSlot), stack) ? loggedSlot : -1;
            for (int index = 0; index < slots && slot < 0; index++) {
                slot = fits(inventory.method_5438(index), stack) ? index : -1;
            }
            // What does not fit any more is left out.
            if (stack.method_7960() || slot < 0) {
                break;
            }
            class_1799 current = inventory.method_5438(slot);
            // Example: 60 of a 64 stack already in the slot and 10 to add: 4 move, and the next
            // round places the other 6.
            int moved = current.method_7960() ? stack.method_7947() : Math.min(stack.method_7947(), current.method_7914() - current.method_7947());
            inventory.method_5447(slot, current.method_7960() ? stack : current.method_46651(current.method_7947() + moved));
            amount -= moved;
        }
        return true;
    }

    private static boolean fits(class_1799 current, class_1799 stack) {
        // A slot fits when it is empty, or holds the same item with equal components and is not
        // full.
        return current.method_7960() || (class_1799.method_31577(current, stack) && current.method_7947() < current.method_7914());
    }

    private static class_1263 playerInventory(String name) {
        CoreProtect plugin = CoreProtect.getInstance();
        MinecraftServer server = plugin == null ? null : plugin.server();
        // Found by exact name among online players only.
        class_3222 player = server == null || name == null ? null : server.method_3760().method_14566(name);
        return player == null ? null : player.method_31548();
    }

    /**
     * A sign row holds one side: lines 1-4 are the front, 5-8 the back. That side's text and
     * decoration come back for a rolled-back break and a restored placement or edit; otherwise the
     * side is cleared, and an older break row of the same edit brings back what stood there.
     */
    private static boolean writeSign(class_3218 level, class_2338 pos, Change change, boolean rollback) {
        if (!(level.method_8321(pos) instanceof class_2625 sign)) {
            return false;
        }
        // face 0 is the front; any other value is the back.
        boolean front = change.integer("face") == 0;
        // Written for a rollback of a break (action 0) and for a restore of anything else. The
        // side is cleared for a rollback of a placement or edit and for a restore of a break.
        boolean write = rollback == (change.action() == 0);
        class_8242 text = front ? sign.method_49853() : sign.method_49854();
        for (int line = 0; line < 4; line++) {
            // Example: the back's third line reads column line_7.
            String value = write ? change.string("line_" + (line + (front ? 1 : 5))) : null;
            text = text.method_49857(line, class_2561.method_43470(Objects.requireNonNullElse(value, "")));
        }
        if (write) {
            // The colour is stored as the dye's sign colour; data holds the glow bits, 1 front and 2
            // back.
            int rgb = change.integer(front ? "color" : "color_secondary");
            // Every dye is compared; the last match wins. With no match the side keeps its current
            // colour.
            for (class_1767 color : FabricAdapters.get().dyeColors()) {
                text = color.method_16357() == rgb ? text.method_49862(color) : text;
            }
            text = text.method_49867((change.integer("data") & (front ? 1 : 2)) != 0);
            sign.method_49849(change.integer("waxed") != 0);
        }
        // When clearing, colour, glow and wax are left as they are.
        sign.method_49840(text, front);
        return true;
    }

    /**
     * Reads the rows with the consumer paused, as lookups do. Returns null after telling the sender
     * why nothing was read.
     */
    private static List<Change> read(PlatformSender sender, CoreProtectDatabase database, String prefix, LookupRequest request, RollbackMode mode) {
        // Resumed in the finally, so an early return or a failure never leaves the consumer
        // paused.
        FabricLookupExecutor.pauseConsumerForLookup();
        try {
            // #global and #container are not checked. The first unknown user is the one named to
            // the sender.
            String missing = database.jdbi().withHandle(handle -> request.usersLower().stream()
                .filter(user -> !user.equals("#global") && !user.equals("#container") && !UserIdentityResolver.playerExists(handle, prefix, user))
                .findFirst().orElse(null));
            if (missing != null) {
                sender.sendMessage(Messages.prefixed(Phrase.USER_NOT_FOUND, missing));
                return null;
            }
            return queryChanges(database, prefix, request, mode);
        }
        catch (RuntimeException e) {
            ErrorReporter.report(e, false);
            sender.sendMessage(Messages.prefixed(Phrase.LOOKUP_FAILED, e.getMessage()));
            return null;
        }
        finally {
            FabricLookupExecutor.resumeConsumerAfterLookup();
        }
    }

    /**
     * The matching rows of every table in the order they are carried out: newest first for a
     * rollback, oldest first for a restore.
     */
    private static List<Change> queryChanges(CoreProtectDatabase database, String prefix, LookupRequest request, RollbackMode mode) {
        List<Change> changes = new ArrayList<>();
        for (String table : TABLES) {
            for (Map<String, Object> row : FabricLookupExecutor.queryRollbackRows(database, prefix, request, table,
                    actionIds(table, request.actionsLower()), mode == RollbackMode.ROLLBACK ? 0 : 1)) {
                changes.add(new Change(table, row, null));
            }
        }
        // Newest second first. Within one second, by order: breaks and kills 0, sign 1, container
        // 2, item 3, placements 4. Ties go by id, highest first.
        changes.sort(Comparator.comparingLong(Change::time).reversed().thenComparingInt(Change::order)
            .thenComparing(Comparator.comparingLong(Change::id).reversed()));
        // Only the oldest row at a position decides what a rollback leaves there. When that row is
        // a placement, the block before it is read from the log, so a later undo of a restore has
        // it as well.
        Map<String, Integer> oldest = new HashMap<>();
        // The list is newest first, so a later index is older. put overwrites, which leaves the
        // oldest row per position.
        for (int index = 0; index < changes.size(); index++) {
            Change change = changes.get(index);
            // Kills are left out; the key includes the world, so equal coordinates in two worlds
            // stay apart.
            if ("block".equals(change.table()) && change.action() != 3) {
                oldest.put(change.world() + "|" + change.x() + "|" + change.y() + "|" + change.z(), index);
            }
        }
        for (int index : oldest.values()) {
            Change change = changes.get(index);
            if (change.action() == 1) {
                changes.set(index, new Change(change.table(), change.row(), previousBlock(database, prefix, change)));
            }
        }
        if (mode == RollbackMode.RESTORE) {
            // Reversed only after previousBlock is filled in, so a restore runs oldest first.
            Collections.reverse(changes);
        }
        return changes;
    }

    /**
     * The blockdata of what stood at a placement's position before it: an earlier placement that
     * is not rolled back, or what a break in the same second replaced. An older break, or no row,
     * means air (null).
     */
    private static String previousBlock(CoreProtectDatabase database, String prefix, Change placement) {
        // Only breaks and placements not rolled back that come strictly before this row, by time
        // then id, at the same position. The newest of them is taken.
        String sql = "SELECT id, time, action, blockdata FROM " + prefix + "block WHERE wid = :wid AND x = :x AND y = :y AND z = :z"
            + " AND action IN (0, 1) AND (action = 0 OR rolled_back = 0) AND (time < :time OR (time = :time AND id < :id))"
            + " ORDER BY time DESC, id DESC LIMIT 1";
        Map<String, Object> row = database.jdbi().withHandle(handle -> handle.createQuery(sql)
            .bind("wid", placement.integer("wid")).bind("x", placement.x()).bind("y", placement.y()).bind("z", placement.z())
            .bind("time", placement.time()).bind("id", placement.id())
            .mapToMap().findFirst().orElse(null));
        Change previous = row == null ? null : new Change("block", row, null);
        // Example: a placement at time 100 after a break at time 100 gets the break's blockdata.
        // After a break at time 90 it gets null, which means air.
        return previous != null && (previous.action() == 1 || previous.time() == placement.time()) ? previous.string("blockdata") : null;
    }

    /**
     * The action ids of one table that the requested actions cover; no action means all of them.
     * A named direction or kind narrows the plain "container" or "item", as in lookups.
     */
    private static Set<Integer> actionIds(String table, Set<String> actions) {
        // A table none of the requested actions belong to gets an empty set.
        boolean all = actions.isEmpty();
        Set<Integer> ids = new LinkedHashSet<>();
        switch (table) {
            case "block" -> {
                if (all || actions.contains("block_break")) {
                    ids.add(0);
                }
                if (all || actions.contains("block_place")) {
                    ids.add(1);
                }
                if (all || actions.contains("kill")) {
                    ids.add(3);
                }
            }
            case "sign" -> {
                if (all || actions.contains("sign")) {
                    ids.addAll(List.of(0, 1, 2));
                }
            }
            case "container" -> {
                // container_add is 1 and container_remove 0. Plain "container" selects both only
                // when no direction is named.
                if (actions.contains("container_add")) {
                    ids.add(1);
                }
                if (actions.contains("container_remove")) {
                    ids.add(0);
                }
                if (ids.isEmpty() && (all || actions.contains("container"))) {
                    ids.addAll(List.of(0, 1));
                }
            }
            default -> {
                ITEM_ACTIONS.forEach((action, values) -> {
                    if (actions.contains(action)) {
                        ids.addAll(values);
                    }
                });
                // Named item kinds take precedence; "item", or no action at all, selects every
                // item id.
                if (ids.isEmpty() && (all || actions.contains("item"))) {
                    ITEM_ACTIONS.values().forEach(ids::addAll);
                }
            }
        }
        return ids;
    }

    private static boolean hasTime(List<String> arguments) {
        for (String argument : arguments) {
            String lower = argument.toLowerCase(Locale.ROOT);
            if ((lower.startsWith("t:") || lower.startsWith("time:"))
                    && TimeParser.parseRange(argument.substring(argument.indexOf(':') + 1)).olderSeconds() > 0) {
                return true;
            }
        }
        return false;
    }

    /** The "Including/Excluding ... types" lines of the summary. */
    private static List<String> typeNotes(LookupRequest request) {
        // {2} only when kill is the only action.
        String kind = request.actionsLower().equals(Set.of("kill")) ? "{2}" : "{1}";
        List<String> notes = new ArrayList<>();
        if (!request.includeTypesLower().isEmpty()) {
            notes.add(Phrase.build(Phrase.ROLLBACK_INCLUDE, String.join(", ", request.includeTypesLower()), "{1}", kind,
                request.includeTypesLower().size() == 1 ? "{1}" : "{2}"));
        }
        if (!request.excludeTypesLower().isEmpty()) {
            // The same phrase as for includes; the second argument picks the "Excluding"
            // alternative.
            notes.add(Phrase.build(Phrase.ROLLBACK_INCLUDE, String.join(", ", request.excludeTypesLower()), "{2}", kind,
                request.excludeTypesLower().size() == 1 ? "{1}" : "{2}"));
        }
        return notes;
    }

    private static String token(String data, String key) {
        if (data == null) {
            return null;
        }
        // A key matches only at the start of a token and before '=', so "type" does not match
        // "subtype=...". The first match wins.
        for (String part : data.trim().split("\\s+")) {
            if (part.startsWith(key + "=")) {
                return part.substring(key.length() + 1);
            }
        }
        return null;
    }

    private static double number(String data, String key, double fallback) {
        try {
            String value = token(data, key);
            // A missing or unparsable value gives the fallback.
            return value == null ? fallback : Double.parseDouble(value);
        }
        catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static class_3218 level(String world) {
        CoreProtect plugin = CoreProtect.getInstance();
        MinecraftServer server = plugin == null ? null : plugin.server();
        class_2960 id = world == null ? null : class_2960.method_12829(WorldNames.normalize(world));
        // No plugin, no server or no matching world gives null, which callers treat as nothing to
        // do.
        return server == null || id == null ? null : server.method_3847(class_5321.method_29179(class_7924.field_41223, id));
    }

    /**
     * World changes run on the server thread. A failure is reported to the sender instead of
     * being lost in the task queue.
     */
    private static void onServer(PlatformSender sender, Runnable task) {
        CoreProtect plugin = CoreProtect.getInstance();
        if (plugin == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }
        plugin.runTask(() -> {
            try {
                task.run();
            }
            catch (RuntimeException e) {
                ErrorReporter.report(e, false);
                sender.sendMessage(Messages.prefixed(Phrase.INTERNAL_ERROR, String.valueOf(e.getMessage())));
            }
        });
    }

    private static CoreProtectRuntime runtime() {
        CoreProtect plugin = CoreProtect.getInstance();
        return plugin == null ? null : plugin.runtime();
    }

    /** Ids of blocks, items and entity types, read from the registries once, on first use. */
    private static final class Ids {
        /**
         * Keys are full ids as strings, such as "minecraft:air", as rows store them.
         */
        static final Map<String, class_2248> BLOCKS = ids(class_7923.field_41175);
        static final Map<String, class_1792> ITEMS = ids(class_7923.field_41178);
        static final Map<String, class_1299<?>> ENTITIES = ids(class_7923.field_41177);

        private Ids() {
        }

        private static <T> Map<String, T> ids(class_2378<T> registry) {
            Map<String, T> ids = new HashMap<>();
            for (T value : registry) {
                class_2960 id = registry.method_10221(value);
                if (id != null) {
                    ids.put(id.toString(), value);
                }
            }
            return ids;
        }
    }

    /** One logged row: its table, its columns as read, and for placements the block before it. */
    private record Change(String table, Map<String, Object> row, String previous) {
        long id() {
            // A missing or non-numeric column reads as 0.
            return row.get("id") instanceof Number number ? number.longValue() : 0L;
        }

        long time() {
            return row.get("time") instanceof Number number ? number.longValue() : 0L;
        }

        int integer(String column) {
            return row.get(column) instanceof Number number ? number.intValue() : 0;
        }

        String string(String column) {
            Object value = row.get(column);
            return value == null ? null : value.toString();
        }

        int action() {
            return integer("action");
        }

        int order() {
            // Placements sort after every table (order 4); breaks and kills in the block table get
            // 0.
            return "block".equals(table) && action() == 1 ? TABLES.size() : TABLES.indexOf(table);
        }

        String world() {
            return string("world_name");
        }

        String type() {
            return string("type_name");
        }

        int x() {
            return integer("x");
        }

        int y() {
            return integer("y");
        }

        int z() {
            return integer("z");
        }

        class_2338 pos() {
            return new class_2338(x(), y(), z());
        }
    }

    private record Operation(RollbackMode mode, List<Change> changes, String target) {
    }

    private record Preview(Operation operation, Set<Shown> shown) {
    }

    private record Shown(class_3218 level, class_2338 pos) {
    }

    private record Placement(class_2338 pos, class_2680 state) {
    }
}
