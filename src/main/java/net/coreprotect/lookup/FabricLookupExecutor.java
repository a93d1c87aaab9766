/*
 * Serves the lookup command, its paging and tab completion, and the block, container, interaction,
 * item and sign inspect clicks, reading the log tables through Jdbi and turning rows into chat
 * component lines plus optional plugin-channel packets. A command lookup is parsed, narrowed by
 * permissions, saved as the sender's lookup session, then counted and fetched as one UNION ALL
 * query across the block, chat, command, container, item, session, sign and username_log tables.
 * Each row becomes a private Row whose data field is a space-separated key=value string that the
 * formatting helpers later parse back. Inspect clicks save an inspect session and query one
 * location on a background task, and a later page-only command replays whichever of the two
 * sessions is newer. Lookups started from these entry points are bracketed by CommandThrottle
 * begin/finish calls and by a reference-counted pause of the Consumer, guarded by a static lock.
 */
package net.coreprotect.lookup;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.coreprotect.CoreProtect;
import net.coreprotect.command.CommandBusyGuard;
import net.coreprotect.command.CommandThrottle;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.Consumer;
import net.coreprotect.database.CoreProtectDatabase;
import net.coreprotect.database.DatabaseMapper;
import net.coreprotect.database.QueryFilterIds;
import net.coreprotect.database.UserIdentityResolver;
import net.coreprotect.inspect.ContainerLookupSupport;
import net.coreprotect.inspect.InspectMode;
import net.coreprotect.inspect.InspectSessionStore;
import net.coreprotect.language.Phrase;
import net.coreprotect.message.Messages;
import net.coreprotect.network.PluginChannelNetworking;
import net.coreprotect.permission.LookupPermissions;
import net.coreprotect.permission.Permissions;
import net.coreprotect.platform.ComponentChat;
import net.coreprotect.platform.PlatformLocation;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.ErrorReporter;
import net.coreprotect.util.FabricBlockGroups;
import net.coreprotect.util.GameProfiles;
import net.coreprotect.worldedit.WorldEditSelection;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Holds no instance state. The only shared mutable state is the static pause counter and saved
 * pause flag near the end, guarded by PAUSE_LOCK; lookup and inspect sessions live in the
 * runtime's stores, keyed by sender identity.
 */
public final class FabricLookupExecutor implements LookupExecutor {
    /**
     * Upper bound on rows one query returns: the union query clamps its bound LIMIT to it and each
     * single-table query appends it as a literal LIMIT, so a request for 30000 rows yields at most
     * 25000.
     */
    private static final int MAX_SCAN_ROWS = 25000;
    /**
     * Label used for inspect clicks, which arrive without a typed command; page navigation and
     * coordinate links in their output are built with it.
     */
    private static final String DEFAULT_COMMAND_LABEL = "co";
    /**
     * Rows per page for the first page of an inspect click; the value is saved in the inspect
     * session, so a later page command without a rows value keeps it.
     */
    private static final int DEFAULT_INSPECT_ROWS = 7;
    /**
     * Per-page ceiling for players in clampRowsForSender; a null sender also gets this lower
     * ceiling.
     */
    private static final int MAX_PLAYER_ROWS = 100;
    /**
     * Per-page ceiling for non-player senders, and the only ceiling clampRows applies on the
     * inspect paths.
     */
    private static final int MAX_CONSOLE_ROWS = 1000;
    /**
     * Value of the source_order column for block rows and for every table that has no order of its
     * own (session, sign, chat, command, username_log).
     */
    private static final int SOURCE_BLOCK = 0;
    /**
     * Source order for container rows; the union sorts source_order descending after time, so at
     * the same second container rows come before block-ordered rows.
     */
    private static final int SOURCE_CONTAINER = 1;
    /**
     * Source order for item rows, the highest, so at the same timestamp item rows are listed
     * first, then container rows, then the rest.
     */
    private static final int SOURCE_ITEM = 2;

    /**
     * Runs in this order: busy check, runtime check, page-only replay, parse, permission
     * narrowing, #container handling, world check, online name resolution, saving the session,
     * then the throttled lookup. The lookup runs on the calling thread, not on a background task.
     */
    @Override
    public void execute(PlatformSender sender, String label, List<String> args) {
        Objects.requireNonNull(sender, "sender");
        // A non-null message stops the command before any runtime or database access, and is sent
        // as is.
        String busyMessage = CommandBusyGuard.upgradeOrPurgeMessage();
        if (busyMessage != null) {
            sender.sendMessage(busyMessage);
            return;
        }

        // The plugin instance or its runtime can be null, and both config and database are
        // required, so either being missing ends the command with the not-ready message.
        CoreProtectRuntime runtime = runtime();
        CoreProtectConfig config = runtime == null ? null : runtime.config();
        CoreProtectDatabase database = runtime == null ? null : runtime.database();
        if (config == null || database == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }

        // When the arguments only page through an earlier result, nothing is parsed again; the
        // stored inspect or lookup session is replayed with the new page and row count.
        PageRequest pageRequest = PageRequest.fromArgs(args);
        if (pageRequest.pageOnly) {
            LookupSessionStore.Session lookupSession = lookupSessions().get(sender.identity());
            // sendInspectPage returns true whenever it has answered the sender, including
            // refusals, and false only when no inspect session applies, letting the lookup session
            // take the page.
            if (sendInspectPage(sender, label, runtime, config, database, pageRequest, lookupSession)) {
                return;
            }
            if (lookupSession == null) {
                sender.sendMessage(Messages.prefixed(Phrase.LOOKUP_PREVIOUS_MISSING));
                return;
            }

            // withPaging keeps every stored filter and swaps in the new page and rows; announce is
            // false, so paging does not print the searching line again.
            LookupRequest request = lookupSession.request().withPaging(pageRequest.page, pageRequest.rows);
            executeLookupThrottled(sender, label, config, database, request, false, CommandThrottle.LOOKUP_COMMAND_MILLIS);
            return;
        }

        // The sender's world and location are handed to the parser so that radius and world
        // arguments have a default origin.
        LookupParser.ParseResult parsed = LookupParser.parse(args, sender.worldName(), sender.location(), config, sender);
        if (parsed.error() != null) {
            sender.sendMessage("§x§3§1§b§0§e§8CoreProtect §f- " + parsed.error());
            return;
        }

        // A null result means at least one requested action, or the default set, is outside the
        // sender's lookup permissions; the whole lookup is refused, not trimmed.
        LookupRequest request = applyLookupPermissions(sender, parsed.request());
        if (request == null) {
            sender.sendMessage(Messages.noPermission());
            return;
        }
        // A null result means prepareContainerLookup has already told the sender there is no
        // remembered container; without #container the request comes back unchanged.
        LookupRequest prepared = prepareContainerLookup(runtime, sender, request);
        if (prepared == null) {
            return;
        }
        request = prepared;
        // Tests the parsed request because the prepared one has #container removed from its users;
        // the prepared origin is the container location, stored again for later #container
        // lookups.
        if (parsed.request().usersLower().contains("#container") && request.origin() != null) {
            ContainerLookupSupport.remember(runtime, sender.identity(), request.world(),
                    request.origin().x(), request.origin().y(), request.origin().z());
        }
        // Checked before the session is saved, so a world the database cannot serve never becomes
        // the sender's previous lookup.
        String worldError = LookupWorldSupport.worldLookupError(database, config.tablePrefixEffective(), request.world());
        if (worldError != null) {
            sender.sendMessage("§x§3§1§b§0§e§8CoreProtect §f- " + worldError);
            return;
        }
        // Replaces lowercase user names with the stored casing of matching online players before
        // the session is saved, so later pages reuse the resolved names.
        request = resolveOnlineUserNames(request);
        LookupSessionStore store = lookupSessions();
        // Stored with countOnly cleared, so a later page command on a #count lookup fetches a real
        // page instead of repeating the count.
        if (store != null) {
            store.put(sender.identity(), request.withCountOnly(false));
        }
        // announce is true only for a fresh lookup, which prints the searching line before
        // counting starts.
        executeLookupThrottled(sender, label, config, database, request, true, CommandThrottle.LOOKUP_COMMAND_MILLIS);
    }

    /**
     * Block inspect of one position. The coreprotect.inspect permission grants every lookup
     * permission; otherwise the sender's lookup permissions apply, reduced to block_break and
     * block_place. The throttle is claimed here and released in the task's finally block, so a
     * refused claim queues nothing.
     */
    public void inspect(PlatformSender sender, String world, int x, int y, int z, String inspectedTypeLower) {
        Objects.requireNonNull(sender, "sender");
        CoreProtectRuntime runtime = runtime();
        CoreProtectConfig config = runtime == null ? null : runtime.config();
        CoreProtectDatabase database = runtime == null ? null : runtime.database();
        if (config == null || database == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }

        LookupPermissions permissions = Permissions.has(sender, "coreprotect.inspect", false)
            ? LookupPermissions.allowAll()
            : Permissions.lookupPermissions(sender);
        Set<String> actions = Permissions.allowedLogActions(permissions);
        // Block clicks only show breaks and places; a sender allowed neither gets the
        // no-permission message.
        actions = blockActionsOnly(actions);
        if (actions.isEmpty()) {
            sender.sendMessage(Messages.noPermission());
            return;
        }
        // LOOKUP_MILLIS is the click cooldown; typed page commands use LOOKUP_COMMAND_MILLIS
        // instead.
        if (!CommandThrottle.beginLookup(sender, CommandThrottle.LOOKUP_MILLIS)) {
            sender.sendMessage(Messages.prefixed(Phrase.DATABASE_BUSY));
            return;
        }
        // Copied into an effectively final local so the lambda can capture it after the
        // reassignment above.
        Set<String> allowedActions = actions;
        runInspectLookupAsync(sender, () -> {
            final int rows = DEFAULT_INSPECT_ROWS;
            // The session is saved inside the task before the query, so a later page command finds
            // it even if this query throws.
            runtime.inspectSessions().put(sender.identity(),
                new InspectSessionStore.InspectSession(world, x, y, z, inspectedTypeLower, InspectMode.BLOCK, rows, System.currentTimeMillis()));

            List<String> lines = queryInspect(database, config.tablePrefixEffective(), DEFAULT_COMMAND_LABEL, world, x, y, z,
                inspectedTypeLower, InspectMode.BLOCK, 1, rows, allowedActions);
            for (String line : lines) {
                sender.sendComponent(line);
            }
        });
    }

    /**
     * Container inspect over the bounds that ContainerLookupSupport derives from the clicked
     * position: one y level and an x/z range. Besides chat lines it sends one plugin-channel
     * packet per listed row when the world id resolves.
     */
    public void inspectContainer(PlatformSender sender, String world, int x, int y, int z, String inspectedTypeLower) {
        Objects.requireNonNull(sender, "sender");
        CoreProtectRuntime runtime = runtime();
        CoreProtectConfig config = runtime == null ? null : runtime.config();
        CoreProtectDatabase database = runtime == null ? null : runtime.database();
        if (config == null || database == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }

        LookupPermissions permissions = Permissions.has(sender, "coreprotect.inspect", false)
            ? LookupPermissions.allowAll()
            : Permissions.lookupPermissions(sender);
        // Container inspect depends only on allowsContainerLookup; no action set is checked
        // because the container query reads every action.
        if (!permissions.allowsContainerLookup()) {
            sender.sendMessage(Messages.noPermission());
            return;
        }
        if (!CommandThrottle.beginLookup(sender, CommandThrottle.LOOKUP_MILLIS)) {
            sender.sendMessage(Messages.prefixed(Phrase.DATABASE_BUSY));
            return;
        }
        runInspectLookupAsync(sender, () -> {
            final int rows = DEFAULT_INSPECT_ROWS;
            // The session and the remembered container both use the minimum x and z of the bounds
            // with the shared y, so later pages and #container lookups start from the same corner.
            ContainerLookupSupport.QueryBounds bounds = ContainerLookupSupport.containerQueryBounds(world, x, y, z);
            runtime.inspectSessions().put(sender.identity(),
                new InspectSessionStore.InspectSession(bounds.world(), bounds.minX(), bounds.y(), bounds.minZ(), inspectedTypeLower, InspectMode.CONTAINER, rows, System.currentTimeMillis()));
            ContainerLookupSupport.remember(runtime, sender.identity(), bounds.world(), bounds.minX(), bounds.y(), bounds.minZ());

            ContainerInspectResult result = queryInspectContainer(database, config.tablePrefixEffective(), DEFAULT_COMMAND_LABEL, bounds, inspectedTypeLower, 1, rows);
            // Packets carry ages in whole seconds relative to this moment, taken once for all
            // rows.
            long nowSeconds = System.currentTimeMillis() / 1000L;
            // Resolved separately because the packet needs a numeric world id; when the world is
            // unknown the chat lines are still sent and the packets skipped.
            Integer worldId = resolveWorldId(database, config.tablePrefixEffective(), bounds.world());
            for (String line : result.lines()) {
                sender.sendComponent(line);
            }
            if (worldId != null) {
                for (Row row : result.rows()) {
                    emitPluginChannelInspect(sender, row, nowSeconds, worldId.intValue());
                }
            }
        });
    }

    /**
     * Interaction inspect: same flow as the block inspect, restricted to block_interaction rows
     * and gated on the click permission.
     */
    public void inspectInteraction(PlatformSender sender, String world, int x, int y, int z, String inspectedTypeLower) {
        Objects.requireNonNull(sender, "sender");
        CoreProtectRuntime runtime = runtime();
        CoreProtectConfig config = runtime == null ? null : runtime.config();
        CoreProtectDatabase database = runtime == null ? null : runtime.database();
        if (config == null || database == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }

        LookupPermissions permissions = Permissions.has(sender, "coreprotect.inspect", false)
            ? LookupPermissions.allowAll()
            : Permissions.lookupPermissions(sender);
        if (!permissions.click()) {
            sender.sendMessage(Messages.noPermission());
            return;
        }
        if (!CommandThrottle.beginLookup(sender, CommandThrottle.LOOKUP_MILLIS)) {
            sender.sendMessage(Messages.prefixed(Phrase.DATABASE_BUSY));
            return;
        }
        runInspectLookupAsync(sender, () -> {
            final int rows = DEFAULT_INSPECT_ROWS;
            runtime.inspectSessions().put(sender.identity(),
                new InspectSessionStore.InspectSession(world, x, y, z, inspectedTypeLower, InspectMode.INTERACTION, rows, System.currentTimeMillis()));

            List<String> lines = queryInspect(database, config.tablePrefixEffective(), DEFAULT_COMMAND_LABEL, world, x, y, z,
                inspectedTypeLower, InspectMode.INTERACTION, 1, rows, Set.of("block_interaction"));
            for (String line : lines) {
                sender.sendComponent(line);
            }
        });
    }

    /**
     * Item inspect of one position, gated on the item permission; the mode routes queryInspect to
     * the item table, so the action set only matters for paging checks.
     */
    public void inspectItem(PlatformSender sender, String world, int x, int y, int z, String inspectedTypeLower) {
        Objects.requireNonNull(sender, "sender");
        CoreProtectRuntime runtime = runtime();
        CoreProtectConfig config = runtime == null ? null : runtime.config();
        CoreProtectDatabase database = runtime == null ? null : runtime.database();
        if (config == null || database == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }

        LookupPermissions permissions = Permissions.has(sender, "coreprotect.inspect", false)
            ? LookupPermissions.allowAll()
            : Permissions.lookupPermissions(sender);
        if (!permissions.item()) {
            sender.sendMessage(Messages.noPermission());
            return;
        }
        if (!CommandThrottle.beginLookup(sender, CommandThrottle.LOOKUP_MILLIS)) {
            sender.sendMessage(Messages.prefixed(Phrase.DATABASE_BUSY));
            return;
        }
        runInspectLookupAsync(sender, () -> {
            final int rows = DEFAULT_INSPECT_ROWS;
            runtime.inspectSessions().put(sender.identity(),
                new InspectSessionStore.InspectSession(world, x, y, z, inspectedTypeLower, InspectMode.ITEM, rows, System.currentTimeMillis()));

            List<String> lines = queryInspect(database, config.tablePrefixEffective(), DEFAULT_COMMAND_LABEL, world, x, y, z,
                inspectedTypeLower, InspectMode.ITEM, 1, rows, Set.of("item"));
            for (String line : lines) {
                sender.sendComponent(line);
            }
        });
    }

    /**
     * Sign inspect of one position, gated on the sign permission; rows come from the sign table
     * with only non-empty text.
     */
    public void inspectSign(PlatformSender sender, String world, int x, int y, int z, String inspectedTypeLower) {
        Objects.requireNonNull(sender, "sender");
        CoreProtectRuntime runtime = runtime();
        CoreProtectConfig config = runtime == null ? null : runtime.config();
        CoreProtectDatabase database = runtime == null ? null : runtime.database();
        if (config == null || database == null) {
            sender.sendMessage(Messages.coreNotReady());
            return;
        }

        LookupPermissions permissions = Permissions.has(sender, "coreprotect.inspect", false)
            ? LookupPermissions.allowAll()
            : Permissions.lookupPermissions(sender);
        if (!permissions.sign()) {
            sender.sendMessage(Messages.noPermission());
            return;
        }
        if (!CommandThrottle.beginLookup(sender, CommandThrottle.LOOKUP_MILLIS)) {
            sender.sendMessage(Messages.prefixed(Phrase.DATABASE_BUSY));
            return;
        }
        runInspectLookupAsync(sender, () -> {
            final int rows = DEFAULT_INSPECT_ROWS;
            runtime.inspectSessions().put(sender.identity(),
                new InspectSessionStore.InspectSession(world, x, y, z, inspectedTypeLower, InspectMode.SIGN, rows, System.currentTimeMillis()));

            List<String> lines = queryInspect(database, config.tablePrefixEffective(), DEFAULT_COMMAND_LABEL, world, x, y, z,
                inspectedTypeLower, InspectMode.SIGN, 1, rows, Set.of("sign"));
            for (String line : lines) {
                sender.sendComponent(line);
            }
        });
    }

    /**
     * Completes only the first argument, matching the typed text case-insensitively as a prefix of
     * the fixed filter keys; "p" gives ["page:"], an empty argument gives all ten.
     */
    @Override
    public List<String> tabComplete(PlatformSender sender, String label, List<String> args) {
        if (args.size() != 1) {
            return List.of();
        }
        String prefix = args.get(0).toLowerCase(Locale.ROOT);
        List<String> options = List.of("t:", "u:", "r:", "a:", "i:", "e:", "f:", "page:", "rows:", "#count");
        List<String> out = new ArrayList<>();
        for (String option : options) {
            if (option.startsWith(prefix)) {
                out.add(option);
            }
        }
        return out;
    }

    /**
     * Replays the sender's inspect session for a page command. Returns false only when no inspect
     * session exists or the lookup session is newer; every other path, refusals included, returns
     * true after messaging.
     */
    private boolean sendInspectPage(PlatformSender sender, String label, CoreProtectRuntime runtime, CoreProtectConfig config,
        CoreProtectDatabase database, PageRequest pageRequest, LookupSessionStore.Session lookupSession) {
        InspectSessionStore.InspectSession session = runtime.inspectSessions().get(sender.identity());
        if (session == null) {
            return false;
        }
        // Compares update times so the page command follows whatever the sender did last: a typed
        // lookup after a click makes the page apply to the lookup.
        if (lookupSession != null && lookupSession.updatedAt() > session.updatedAt()) {
            return false;
        }

        // Permissions are checked again for each page rather than trusting the click that created
        // the session.
        LookupPermissions permissions = Permissions.has(sender, "coreprotect.inspect", false)
            ? LookupPermissions.allowAll()
            : Permissions.lookupPermissions(sender);
        // Zero or negative values mean not given: page 0 becomes 1 and rows 0 keeps the session's
        // rows, while a given rows value is clamped per sender, so a player asking 500 gets 100.
        int page = pageRequest.page <= 0 ? 1 : pageRequest.page;
        int rows = pageRequest.rows <= 0 ? session.rowsPerPage() : clampRowsForSender(pageRequest.rows, sender);
        Set<String> actions;
        if (session.mode() == InspectMode.CONTAINER) {
            if (!permissions.allowsContainerLookup()) {
                sender.sendMessage(Messages.noPermission());
                return true;
            }
            // Container pages need no action set since queryInspectContainer ignores it; that is
            // why the empty check below skips CONTAINER mode.
            actions = Set.of();
        }
        else if (session.mode() == InspectMode.ITEM) {
            if (!permissions.item()) {
                sender.sendMessage(Messages.noPermission());
                return true;
            }
            actions = Set.of("item");
        }
        else if (session.mode() == InspectMode.INTERACTION) {
            if (!permissions.click()) {
                sender.sendMessage(Messages.noPermission());
                return true;
            }
            actions = Set.of("block_interaction");
        }
        else if (session.mode() == InspectMode.SIGN) {
            if (!permissions.sign()) {
                sender.sendMessage(Messages.noPermission());
                return true;
            }
            actions = Set.of("sign");
        }
        else {
            // Block mode recomputes the allowed break and place actions from current permissions.
            actions = blockActionsOnly(Permissions.allowedLogActions(permissions));
        }
        if (actions.isEmpty() && session.mode() != InspectMode.CONTAINER) {
            sender.sendMessage(Messages.noPermission());
            return true;
        }
        // Uses the typed-command cooldown, unlike the click handlers.
        if (!CommandThrottle.beginLookup(sender, CommandThrottle.LOOKUP_COMMAND_MILLIS)) {
            sender.sendMessage(Messages.prefixed(Phrase.DATABASE_BUSY));
            return true;
        }
        // The typed label is passed through, so navigation links in the replayed page repeat the
        // command the sender used.
        runInspectLookupAsync(sender, () -> {
            List<String> lines = queryInspect(database, config.tablePrefixEffective(), label, session.world(), session.x(),
                session.y(), session.z(), session.inspectedTypeLower(), session.mode(), page, rows, actions);
            for (String line : lines) {
                sender.sendComponent(line);
            }
        });
        return true;
    }

    /**
     * Wraps executeLookup in the sender's throttle slot and the consumer pause; both are released
     * in finally, so a thrown exception still frees the sender and lets the consumer resume.
     */
    private void executeLookupThrottled(PlatformSender sender, String label, CoreProtectConfig config, CoreProtectDatabase database,
        LookupRequest request, boolean announce, long cooldownMillis) {
        if (!CommandThrottle.beginLookup(sender, cooldownMillis)) {
            sender.sendMessage(Messages.prefixed(Phrase.DATABASE_BUSY));
            return;
        }

        // Paused only after the throttle is granted, so a refused request never touches the pause
        // counter.
        pauseConsumerForLookup();
        try {
            executeLookup(sender, label, config, database, request, announce);
        }
        finally {
            resumeConsumerAfterLookup();
            CommandThrottle.finishLookup(sender);
        }
    }

    /**
     * Validates users, counts matching rows, then fetches one page with the same filters and
     * prints each row, its packet and the page navigation. Count and fetch are separate queries,
     * so totals and page contents come from two reads.
     */
    private void executeLookup(PlatformSender sender, String label, CoreProtectConfig config, CoreProtectDatabase database,
        LookupRequest request, boolean announce) {
        if (announce) {
            sender.sendMessage("§x§3§1§b§0§e§8CoreProtect §f- §o" + Phrase.build(Phrase.LOOKUP_SEARCHING));
        }
        // Fails on the first included user unknown to the database, or the first excluded one that
        // is not #hopper and not known, before any counting.
        String userError = validateLookupUsers(database, config.tablePrefixEffective(), request);
        if (userError != null) {
            sender.sendMessage("§x§3§1§b§0§e§8CoreProtect §f- " + userError);
            return;
        }

        // Page 3 with 10 rows per page gives start (3 - 1) * 10 = 20; computing it as long keeps
        // large page numbers from overflowing int.
        int page = Math.max(1, request.page());
        int rowsPerPage = clampRowsForSender(request.rowsPerPage(), sender);
        long start = (long) (page - 1) * rowsPerPage;
        int totalRows;
        try {
            // Runs the per-table COUNT queries; a failure is reported, shown with the exception
            // message and ends the lookup.
            totalRows = queryRowCount(database, config.tablePrefixEffective(), request);
        }
        catch (Exception e) {
            ErrorReporter.report(e, false);
            sender.sendMessage(Messages.prefixed(Phrase.LOOKUP_FAILED, e.getMessage()));
            e.printStackTrace();
            return;
        }
        // A #count lookup stops after the total and prints it with grouping separators.
        if (request.countOnly()) {
            sender.sendMessage("§x§3§1§b§0§e§8CoreProtect §f- " + formatRowsFound(totalRows));
            return;
        }
        if (totalRows == 0) {
            sender.sendMessage(Messages.prefixed(Phrase.NO_RESULTS));
            return;
        }
        // Beyond the last row: with 25 rows and 10 per page, page 4 starts at 30, past 25, so the
        // empty-page message is sent without querying rows.
        if (start >= totalRows) {
            sender.sendMessage(Messages.prefixed(Phrase.NO_RESULTS_PAGE, "{1}"));
            return;
        }

        List<Row> rows;
        try {
            rows = queryRows(database, config.tablePrefixEffective(), request, start, rowsPerPage);
        }
        catch (Exception e) {
            ErrorReporter.report(e, false);
            sender.sendMessage(Messages.prefixed(Phrase.LOOKUP_FAILED, e.getMessage()));
            e.printStackTrace();
            return;
        }
        // Still possible after a positive count, because the count and the fetch use separate
        // statements.
        if (rows.isEmpty()) {
            sender.sendMessage(Messages.prefixed(Phrase.NO_RESULTS));
            return;
        }

        long nowSeconds = System.currentTimeMillis() / 1000L;
        // Inventory-only lookups flip the meaning of container add/remove and item phrases and
        // drop the coordinate line, so the flag is computed once here.
        boolean inventoryOnly = isInventoryOnlyLookup(request.actionsLower());
        sender.sendMessage(Messages.header(Phrase.build(Phrase.LOOKUP_HEADER, "CoreProtect§f | §x§3§1§b§0§e§8")));
        for (Row row : rows) {
            for (String line : formatLookupLines(row, nowSeconds, label, request.actionFilterSpecified(), inventoryOnly)) {
                sender.sendComponent(line);
            }
            // Resolves the world id per row and sends nothing for rows without world or
            // coordinates.
            emitPluginChannelLookup(sender, row, nowSeconds, database, config.tablePrefixEffective(), inventoryOnly);
        }
        // 25 rows at 10 per page gives ceil(2.5) = 3 pages; navigation is shown only when there is
        // more than one page.
        int totalPages = (int) Math.ceil((double) totalRows / (double) rowsPerPage);
        if (totalPages > 1) {
            // A separator precedes navigation only for lookups whose lines have no coordinate line
            // below them.
            if (usesPaginationSeparator(request.actionsLower(), inventoryOnly)) {
                sender.sendMessage(Messages.separator());
            }
            sender.sendComponent(ComponentChat.pageNavigation(label, page, totalPages));
        }
    }

    /**
     * Resolves world, user and type names to ids once, then fetches one page from the union. A
     * limit of zero or less, an unknown world, or users that match no id return no rows, except
     * that unmatched users still reach the union when username rows were asked for.
     */
    private static List<Row> queryRows(CoreProtectDatabase database, String tablePrefix, LookupRequest request, long offset, int limit) {
        QueryFilterIds filters = database.jdbi().withHandle(handle -> QueryFilterIds.resolve(
            handle,
            tablePrefix,
            request.world(),
            request.usersLower(),
            request.excludeUsersLower(),
            request.includeTypesLower(),
            request.excludeTypesLower()));
        if (limit <= 0 || filters.worldUnsatisfiable() || (filters.usersUnsatisfiable() && !request.actionsLower().contains("username"))) {
            return List.of();
        }
        return queryUnionRows(database, tablePrefix, request, filters, offset, limit);
    }

    /**
     * Splits the requested action names into flags, builds one SELECT per table that can hold
     * matching rows, and runs them as one UNION ALL sorted newest first. The action id sets here
     * decide whether a select carries an IN clause; the lists actually bound are rebuilt by the
     * union*ActionIds helpers from the same flags, so both must stay in step.
     */
    private static List<Row> queryUnionRows(CoreProtectDatabase database, String tablePrefix, LookupRequest request, QueryFilterIds filters,
        long offset, int limit) {
        // A copy, so removing names does not change the request; what remains afterwards are the
        // block action names for the block table.
        Set<String> logActions = new LinkedHashSet<>(request.actionsLower());
        boolean includeChat = logActions.remove("chat");
        boolean includeCommand = logActions.remove("command");
        boolean includeContainer = logActions.remove("container");
        boolean includeContainerAdd = logActions.remove("container_add");
        boolean includeContainerRemove = logActions.remove("container_remove");
        boolean includeItem = logActions.remove("item");
        // Asking for both container and item marks an inventory lookup, which widens what pickup
        // and drop mean below.
        boolean inventoryLookup = includeContainer && includeItem;
        boolean includeItemBreak = logActions.remove("item_break");
        boolean includeItemBuy = logActions.remove("item_buy");
        boolean includeItemCreate = logActions.remove("item_create");
        boolean includeItemDestroy = logActions.remove("item_destroy");
        boolean includeItemPickup = logActions.remove("item_pickup");
        boolean includeItemDrop = logActions.remove("item_drop");
        boolean includeItemSell = logActions.remove("item_sell");
        boolean includeKill = logActions.remove("kill");
        boolean includeSession = logActions.remove("session");
        boolean includeSessionLogin = logActions.remove("session_login");
        boolean includeSessionLogout = logActions.remove("session_logout");
        boolean includeSign = logActions.remove("sign");
        boolean includeUsername = logActions.remove("username");
        // Every table except username_log filters by user id, so unresolvable users block those
        // selects but not the username select.
        boolean eventUsersSatisfiable = !filters.usersUnsatisfiable();
        // Username rows are matched by the UUIDs of the named users; with users named but none
        // resolved, the whole lookup returns no rows, not only no username rows.
        Set<String> usernameUuids = includeUsername && matchesTypeFilters("username", request)
            ? database.jdbi().withHandle(handle -> UserIdentityResolver.resolveUuids(handle, tablePrefix, request.usersLower()))
            : Set.of();
        if (includeUsername && matchesTypeFilters("username", request) && !request.usersLower().isEmpty() && usernameUuids.isEmpty()) {
            return List.of();
        }

        List<String> selects = new ArrayList<>();
        Map<String, Object> binds = new HashMap<>();
        // Kill rows live in the block table under action 3, the same id the victim join below
        // uses, so a kill request adds 3 to the block action ids.
        Set<Integer> logActionIds = blockActionIds(logActions);
        if (includeKill) {
            logActionIds.add(3);
        }
        // The block select is skipped when include-type names resolved to no ids, since no block
        // row could match.
        if (eventUsersSatisfiable && !logActionIds.isEmpty() && !filters.includeTypesUnsatisfiable()) {
            selects.add(unionLogSelect(tablePrefix + "block", tablePrefix, request, filters, binds, logActionIds));
        }
        // Inventory lookups and lookups with no action filter also read block placements, shown as
        // container_add rows; see needsInventoryBlockPlacements for when.
        if (eventUsersSatisfiable && needsInventoryBlockPlacements(request, inventoryLookup) && !filters.includeTypesUnsatisfiable()) {
            selects.add(unionInventoryBlockSelect(tablePrefix + "block", tablePrefix, request, filters, binds));
        }
        // Chat and command rows have no type column and count as type unknown, so a type include
        // filter that does not match unknown drops them.
        if (eventUsersSatisfiable && includeChat && matchesTypeFilters("unknown", request)) {
            selects.add(unionMessageSelect(tablePrefix + "chat", tablePrefix, "chat", request, filters, binds));
        }
        if (eventUsersSatisfiable && includeCommand && matchesTypeFilters("unknown", request)) {
            selects.add(unionMessageSelect(tablePrefix + "command", tablePrefix, "command", request, filters, binds));
        }
        // Plain container reads both add (1) and remove (0); once container_add or
        // container_remove is named, only the named ones are read, so container plus container_add
        // gives {1}.
        if (includeContainer || includeContainerAdd || includeContainerRemove) {
            Set<Integer> containerActions = new LinkedHashSet<>();
            if (!includeContainerAdd && !includeContainerRemove) {
                if (includeContainer) {
                    containerActions.add(1);
                    containerActions.add(0);
                }
            }
            else {
                if (includeContainerAdd) {
                    containerActions.add(1);
                }
                if (includeContainerRemove) {
                    containerActions.add(0);
                }
            }
            if (eventUsersSatisfiable && !filters.includeTypesUnsatisfiable()) {
                selects.add(unionContainerSelect(tablePrefix + "container", tablePrefix, request, filters, binds, containerActions));
            }
        }
        // Item action ids as this method maps them: break 8, buy 12, create 10, destroy 9, pickup
        // 3 and 4, drop 2, 5, 6 and 7, sell 11.
        if (includeItem || includeItemBreak || includeItemBuy || includeItemCreate || includeItemDestroy || includeItemPickup || includeItemDrop || includeItemSell) {
            Set<Integer> itemActions = new LinkedHashSet<>();
            boolean hasSpecificItemFilter = includeItemBreak || includeItemBuy || includeItemCreate || includeItemDestroy || includeItemPickup || includeItemDrop || includeItemSell;
            // Specific item actions win unless plain item is also given outside an inventory
            // lookup; item plus item_pickup reads the full set, while container, item and
            // item_pickup reads only pickup ids.
            if (!includeItem || (inventoryLookup && hasSpecificItemFilter)) {
                if (includeItemBreak) {
                    itemActions.add(8);
                }
                if (includeItemBuy) {
                    itemActions.add(12);
                }
                if (includeItemCreate) {
                    itemActions.add(10);
                }
                if (includeItemDestroy) {
                    itemActions.add(9);
                }
                if (includeItemPickup) {
                    itemActions.add(3);
                    itemActions.add(4);
                    // In inventory lookups a pickup also counts create (10) and buy (12), so
                    // a:container,item,item_pickup gives {3, 4, 10, 12}.
                    if (inventoryLookup) {
                        itemActions.add(10);
                        itemActions.add(12);
                    }
                }
                if (includeItemDrop) {
                    itemActions.add(2);
                    itemActions.add(5);
                    itemActions.add(6);
                    itemActions.add(7);
                    // In inventory lookups a drop also counts break (8), destroy (9) and sell
                    // (11), giving {2, 5, 6, 7, 8, 9, 11}.
                    if (inventoryLookup) {
                        itemActions.add(8);
                        itemActions.add(9);
                        itemActions.add(11);
                    }
                }
                if (includeItemSell) {
                    itemActions.add(11);
                }
            }
            else {
                // Plain item reads ids 2 to 7; an inventory lookup adds 8 to 12, covering the
                // whole item table.
                itemActions.add(3);
                itemActions.add(2);
                itemActions.add(4);
                itemActions.add(5);
                itemActions.add(6);
                itemActions.add(7);
                if (inventoryLookup) {
                    itemActions.add(8);
                    itemActions.add(9);
                    itemActions.add(10);
                    itemActions.add(11);
                    itemActions.add(12);
                }
            }
            if (eventUsersSatisfiable && !filters.includeTypesUnsatisfiable()) {
                selects.add(unionItemSelect(tablePrefix + "item", tablePrefix, request, filters, binds, itemActions));
            }
        }
        // Login is 1 and logout 0; both flags, or plain session, read both, so session_login alone
        // gives {1}.
        if (includeSession || includeSessionLogin || includeSessionLogout) {
            Set<Integer> sessionActions = new LinkedHashSet<>();
            if (!includeSession && (!includeSessionLogin || !includeSessionLogout)) {
                if (includeSessionLogin) {
                    sessionActions.add(1);
                }
                if (includeSessionLogout) {
                    sessionActions.add(0);
                }
            }
            else {
                sessionActions.add(1);
                sessionActions.add(0);
            }
            // Session rows have the pseudo type session, so type filters keep or drop them as a
            // whole.
            if (eventUsersSatisfiable && matchesTypeFilters("session", request)) {
                selects.add(unionSessionSelect(tablePrefix + "session", tablePrefix, request, filters, binds, sessionActions));
            }
        }
        if (eventUsersSatisfiable && includeSign && matchesTypeFilters("sign", request)) {
            selects.add(unionSignSelect(tablePrefix + "sign", tablePrefix, request, filters, binds));
        }
        // Not gated on resolvable users, because username rows match on UUID rather than user id.
        if (includeUsername && matchesTypeFilters("username", request)) {
            selects.add(unionUsernameSelect(tablePrefix + "username_log", request, binds, usernameUuids));
        }
        if (selects.isEmpty()) {
            return List.of();
        }

        // Sorted by time, then source order, then row id, all descending, so ties at the same
        // second give a stable order across pages. Each select must list the same 29 columns in
        // the same order for UNION ALL to work.
        String sql = "SELECT * FROM (" + String.join(" UNION ALL ", selects)
            + ") lookup_rows ORDER BY logged_at_utc DESC, source_order DESC, row_id DESC LIMIT :limit OFFSET :offset";
        return database.jdbi().withHandle(handle -> {
            org.jdbi.v3.core.statement.Query query = handle.createQuery(sql);
            // One binds map serves every select: they all reuse the same parameter names (from,
            // to, worldId, minX and so on) with identical values, so binding once covers all of
            // them.
            bindLookupFilters(query, binds, filters);
            // Caps the page at MAX_SCAN_ROWS and clamps a negative offset to 0.
            query.bind("limit", Math.min(limit, MAX_SCAN_ROWS));
            query.bind("offset", Math.max(0L, offset));
            bindTypeIdFilters(query, filters);
            // Bound only when the block select carrying <logActions> was built; the test mirrors
            // most of that select's conditions.
            if (!logActionIds.isEmpty() && !filters.includeTypesUnsatisfiable()) {
                query.bindList("logActions", logActionIds);
            }
            // The placeholder appears only if its select was added, so checking the SQL text keeps
            // list bindings matched to the built query.
            if (sql.contains("<containerActions>")) {
                query.bindList("containerActions", unionContainerActionIds(includeContainer, includeContainerAdd, includeContainerRemove));
            }
            if (sql.contains("<itemActions>")) {
                query.bindList("itemActions", unionItemActionIds(includeItem, inventoryLookup, includeItemBreak, includeItemBuy, includeItemCreate,
                    includeItemDestroy, includeItemPickup, includeItemDrop, includeItemSell));
            }
            if (sql.contains("<sessionActions>")) {
                query.bindList("sessionActions", unionSessionActionIds(includeSession, includeSessionLogin, includeSessionLogout));
            }
            // An empty UUID set means the username select has no uuid clause and reads every name
            // change in the time window.
            if (sql.contains("<usernameUuids>") && !usernameUuids.isEmpty()) {
                query.bindList("usernameUuids", usernameUuids);
            }
            // Every row of the union goes through mapUnionRow, which chooses its mapping by
            // row_kind.
            return query.map((rs, ctx) -> mapUnionRow(rs)).list();
        });
    }

    /**
     * Block table select in the shared 29-column layout, row_kind log. Columns other tables fill
     * (item data, amounts, sign lines, uuid) are NULL here.
     */
    private static String unionLogSelect(String tableName, String tablePrefix, LookupRequest request, QueryFilterIds filters,
        Map<String, Object> binds, Set<Integer> actions) {
        // The victim join fills victim_user only for action 3 rows whose data is positive and
        // whose blockdata is empty; other rows get NULL and keep their block type text.
        StringBuilder sql = new StringBuilder("SELECT ").append(SOURCE_BLOCK)
            .append(" AS source_order, b.id AS row_id, b.time * 1000 AS logged_at_utc, COALESCE(u.user, 'unknown') AS actor, 'log' AS row_kind, b.action AS action_id, w.world AS world, b.x, b.y, b.z, m.type AS type_name, b.data AS legacy_data, victim.user AS victim_user, NULL AS secondary_type, b.blockdata AS blockdata, NULL AS itemdata, NULL AS amount, NULL AS slot, NULL AS context, NULL AS uuid, NULL AS line_1, NULL AS line_2, NULL AS line_3, NULL AS line_4, NULL AS line_5, NULL AS line_6, NULL AS line_7, NULL AS line_8, b.rolled_back AS rolled_back FROM ")
            .append(tableName).append(" b ")
            .append("LEFT JOIN ").append(tablePrefix).append("user u ON b.user = u.id ")
            .append("LEFT JOIN ").append(tablePrefix).append("user victim ON b.action = ").append(3)
            .append(" AND b.data > 0 AND (b.blockdata IS NULL OR TRIM(b.blockdata) = '') AND victim.id = b.data ")
            .append("LEFT JOIN ").append(tablePrefix).append("world w ON b.wid = w.id ")
            .append("LEFT JOIN ").append(tablePrefix).append("type_map m ON b.type = m.id ")
            .append("WHERE 1=1");
        // Adds time, world, area and user filters, whose values go into the shared binds map, then
        // type id filters, then the action list.
        appendLookupIdFilters(sql, binds, request, filters, "b");
        appendTypeIdFilters(sql, "b", filters);
        sql.append(" AND b.action IN (<logActions>)");
        return sql.toString();
    }

    /**
     * Block placements (action 1) emitted as row_kind inventory_block, which mapUnionRow turns
     * into container_add rows with amount 1 and the block's data as item data.
     */
    private static String unionInventoryBlockSelect(String tableName, String tablePrefix, LookupRequest request, QueryFilterIds filters,
        Map<String, Object> binds) {
        StringBuilder sql = new StringBuilder("SELECT ").append(SOURCE_BLOCK)
            .append(" AS source_order, b.id AS row_id, b.time * 1000 AS logged_at_utc, COALESCE(u.user, 'unknown') AS actor, 'inventory_block' AS row_kind, b.action AS action_id, w.world AS world, b.x, b.y, b.z, m.type AS type_name, NULL AS legacy_data, NULL AS victim_user, NULL AS secondary_type, b.blockdata AS blockdata, NULL AS itemdata, NULL AS amount, NULL AS slot, NULL AS context, NULL AS uuid, NULL AS line_1, NULL AS line_2, NULL AS line_3, NULL AS line_4, NULL AS line_5, NULL AS line_6, NULL AS line_7, NULL AS line_8, b.rolled_back AS rolled_back FROM ")
            .append(tableName).append(" b ")
            .append("LEFT JOIN ").append(tablePrefix).append("user u ON b.user = u.id ")
            .append("LEFT JOIN ").append(tablePrefix).append("world w ON b.wid = w.id ")
            .append("LEFT JOIN ").append(tablePrefix).append("type_map m ON b.type = m.id ")
            .append("WHERE 1=1");
        appendLookupIdFilters(sql, binds, request, filters, "b");
        appendTypeIdFilters(sql, "b", filters);
        sql.append(" AND b.action = ").append(1);
        return sql.toString();
    }

    /**
     * Decides whether block placements join the union. Without an inventory lookup they are added
     * only when no action filter was given. In an inventory lookup they are left out if
     * block_break was asked for, and also when the request names only gain actions; any loss
     * action brings them back. Example: a:container,item gives true, a:container,item,item_pickup
     * gives false, and adding item_drop gives true again.
     */
    private static boolean needsInventoryBlockPlacements(LookupRequest request, boolean inventoryLookup) {
        if (!inventoryLookup) {
            return !request.actionFilterSpecified();
        }
        Set<String> actions = request.actionsLower();
        if (actions.contains("block_break")) {
            return false;
        }
        boolean inventoryGain = actions.contains("container_remove")
            || actions.contains("item_pickup")
            || actions.contains("item_create")
            || actions.contains("item_buy");
        boolean inventoryLoss = actions.contains("container_add")
            || actions.contains("item_drop")
            || actions.contains("item_break")
            || actions.contains("item_destroy")
            || actions.contains("item_sell");
        return !inventoryGain || inventoryLoss;
    }

    /**
     * Container table select; two aliases of type_map give the item type (im) and the container's
     * own type (cm), the latter carried as secondary_type.
     */
    private static String unionContainerSelect(String tableName, String tablePrefix, LookupRequest request, QueryFilterIds filters,
        Map<String, Object> binds, Set<Integer> actions) {
        StringBuilder sql = new StringBuilder("SELECT ").append(SOURCE_CONTAINER)
            .append(" AS source_order, c.id AS row_id, c.time * 1000 AS logged_at_utc, COALESCE(u.user, 'unknown') AS actor, 'container' AS row_kind, c.action AS action_id, w.world AS world, c.x, c.y, c.z, im.type AS type_name, NULL AS legacy_data, NULL AS victim_user, cm.type AS secondary_type, NULL AS blockdata, c.itemdata AS itemdata, c.amount AS amount, c.slot AS slot, c.context AS context, NULL AS uuid, NULL AS line_1, NULL AS line_2, NULL AS line_3, NULL AS line_4, NULL AS line_5, NULL AS line_6, NULL AS line_7, NULL AS line_8, c.rolled_back AS rolled_back FROM ")
            .append(tableName).append(" c ")
            .append("LEFT JOIN ").append(tablePrefix).append("user u ON c.user = u.id ")
            .append("LEFT JOIN ").append(tablePrefix).append("world w ON c.wid = w.id ")
            .append("LEFT JOIN ").append(tablePrefix).append("type_map cm ON c.container_type = cm.id ")
            .append("LEFT JOIN ").append(tablePrefix).append("type_map im ON c.type = im.id ")
            .append("WHERE 1=1");
        appendLookupIdFilters(sql, binds, request, filters, "c");
        appendTypeIdFilters(sql, "c", filters);
        // An empty action set leaves the action unfiltered, reading both adds and removes.
        if (!actions.isEmpty()) {
            sql.append(" AND c.action IN (<containerActions>)");
        }
        return sql.toString();
    }

    /**
     * Item table select; the item action id is kept as action_id and turned into a name in
     * mapUnionRow.
     */
    private static String unionItemSelect(String tableName, String tablePrefix, LookupRequest request, QueryFilterIds filters,
        Map<String, Object> binds, Set<Integer> actions) {
        StringBuilder sql = new StringBuilder("SELECT ").append(SOURCE_ITEM)
            .append(" AS source_order, i.id AS row_id, i.time * 1000 AS logged_at_utc, COALESCE(u.user, 'unknown') AS actor, 'item' AS row_kind, i.action AS action_id, w.world AS world, i.x, i.y, i.z, m.type AS type_name, NULL AS legacy_data, NULL AS victim_user, NULL AS secondary_type, NULL AS blockdata, i.itemdata AS itemdata, i.amount AS amount, NULL AS slot, NULL AS context, NULL AS uuid, NULL AS line_1, NULL AS line_2, NULL AS line_3, NULL AS line_4, NULL AS line_5, NULL AS line_6, NULL AS line_7, NULL AS line_8, i.rolled_back AS rolled_back FROM ")
            .append(tableName).append(" i ")
            .append("LEFT JOIN ").append(tablePrefix).append("user u ON i.user = u.id ")
            .append("LEFT JOIN ").append(tablePrefix).append("world w ON i.wid = w.id ")
            .append("LEFT JOIN ").append(tablePrefix).append("type_map m ON i.type = m.id ")
            .append("WHERE 1=1");
        appendLookupIdFilters(sql, binds, request, filters, "i");
        appendTypeIdFilters(sql, "i", filters);
        if (!actions.isEmpty()) {
            sql.append(" AND i.action IN (<itemActions>)");
        }
        return sql.toString();
    }

    /**
     * Session select with the literal type session and rolled_back 0; it gets no type id filter
     * because the table is not typed.
     */
    private static String unionSessionSelect(String tableName, String tablePrefix, LookupRequest request, QueryFilterIds filters,
        Map<String, Object> binds, Set<Integer> actions) {
        StringBuilder sql = new StringBuilder("SELECT ").append(SOURCE_BLOCK)
            .append(" AS source_order, s.id AS row_id, s.time * 1000 AS logged_at_utc, COALESCE(u.user, 'unknown') AS actor, 'session' AS row_kind, s.action AS action_id, w.world AS world, s.x, s.y, s.z, 'session' AS type_name, NULL AS legacy_data, NULL AS victim_user, NULL AS secondary_type, NULL AS blockdata, NULL AS itemdata, NULL AS amount, NULL AS slot, NULL AS context, NULL AS uuid, NULL AS line_1, NULL AS line_2, NULL AS line_3, NULL AS line_4, NULL AS line_5, NULL AS line_6, NULL AS line_7, NULL AS line_8, 0 AS rolled_back FROM ")
            .append(tableName).append(" s ")
            .append("LEFT JOIN ").append(tablePrefix).append("user u ON s.user = u.id ")
            .append("LEFT JOIN ").append(tablePrefix).append("world w ON s.wid = w.id ")
            .append("WHERE 1=1");
        appendLookupIdFilters(sql, binds, request, filters, "s");
        if (!actions.isEmpty()) {
            sql.append(" AND s.action IN (<sessionActions>)");
        }
        return sql.toString();
    }

    /**
     * Sign select of action 1 rows with at least one non-empty line; the face goes into
     * secondary_type, which compactSignText uses to pick front or back lines.
     */
    private static String unionSignSelect(String tableName, String tablePrefix, LookupRequest request, QueryFilterIds filters,
        Map<String, Object> binds) {
        StringBuilder sql = new StringBuilder("SELECT ").append(SOURCE_BLOCK)
            .append(" AS source_order, s.id AS row_id, s.time * 1000 AS logged_at_utc, COALESCE(u.user, 'unknown') AS actor, 'sign' AS row_kind, s.action AS action_id, w.world AS world, s.x, s.y, s.z, 'sign' AS type_name, NULL AS legacy_data, NULL AS victim_user, s.face AS secondary_type, NULL AS blockdata, NULL AS itemdata, NULL AS amount, NULL AS slot, NULL AS context, NULL AS uuid, s.line_1, s.line_2, s.line_3, s.line_4, s.line_5, s.line_6, s.line_7, s.line_8, s.rolled_back AS rolled_back FROM ")
            .append(tableName).append(" s ")
            .append("LEFT JOIN ").append(tablePrefix).append("user u ON s.user = u.id ")
            .append("LEFT JOIN ").append(tablePrefix).append("world w ON s.wid = w.id ")
            .append("WHERE 1=1");
        appendLookupIdFilters(sql, binds, request, filters, "s");
        sql.append(" AND s.action = ").append(1);
        appendSignTextFilter(sql);
        return sql.toString();
    }

    /**
     * Chat or command select: the message text travels in the blockdata column, action_id is 0 and
     * the type is unknown. The action name is inlined into the SQL and comes only from the two
     * literals its callers pass.
     */
    private static String unionMessageSelect(String tableName, String tablePrefix, String action, LookupRequest request, QueryFilterIds filters,
        Map<String, Object> binds) {
        StringBuilder sql = new StringBuilder("SELECT ").append(SOURCE_BLOCK)
            .append(" AS source_order, t.id AS row_id, t.time * 1000 AS logged_at_utc, COALESCE(u.user, 'unknown') AS actor, '").append(action)
            .append("' AS row_kind, 0 AS action_id, w.world AS world, t.x, t.y, t.z, 'unknown' AS type_name, NULL AS legacy_data, NULL AS victim_user, NULL AS secondary_type, t.message AS blockdata, NULL AS itemdata, NULL AS amount, NULL AS slot, NULL AS context, NULL AS uuid, NULL AS line_1, NULL AS line_2, NULL AS line_3, NULL AS line_4, NULL AS line_5, NULL AS line_6, NULL AS line_7, NULL AS line_8, 0 AS rolled_back FROM ")
            .append(tableName).append(" t ")
            .append("LEFT JOIN ").append(tablePrefix).append("user u ON t.user = u.id ")
            .append("LEFT JOIN ").append(tablePrefix).append("world w ON t.wid = w.id ")
            .append("WHERE 1=1");
        appendLookupIdFilters(sql, binds, request, filters, "t");
        appendMessageFilters(sql, binds, request);
        return sql.toString();
    }

    /**
     * Username log select: world, coordinates and user id filters are skipped since the rows carry
     * only user, uuid and time; the time filter is unqualified because the select has no alias.
     */
    private static String unionUsernameSelect(String tableName, LookupRequest request, Map<String, Object> binds, Set<String> usernameUuids) {
        StringBuilder sql = new StringBuilder("SELECT ").append(SOURCE_BLOCK)
            .append(" AS source_order, id AS row_id, time * 1000 AS logged_at_utc, user AS actor, 'username' AS row_kind, 0 AS action_id, NULL AS world, NULL AS x, NULL AS y, NULL AS z, 'username' AS type_name, NULL AS legacy_data, NULL AS victim_user, NULL AS secondary_type, NULL AS blockdata, NULL AS itemdata, NULL AS amount, NULL AS slot, NULL AS context, uuid AS uuid, NULL AS line_1, NULL AS line_2, NULL AS line_3, NULL AS line_4, NULL AS line_5, NULL AS line_6, NULL AS line_7, NULL AS line_8, 0 AS rolled_back FROM ")
            .append(tableName).append(" WHERE 1=1");
        appendTimeFilter(sql, binds, request, null);
        if (!usernameUuids.isEmpty()) {
            sql.append(" AND uuid IN (<usernameUuids>)");
        }
        return sql.toString();
    }

    /**
     * Rebuilds the container action ids for binding with the same rules as the inline set in
     * queryUnionRows: container alone gives [1, 0], container_remove gives [0].
     */
    private static Set<Integer> unionContainerActionIds(boolean includeContainer, boolean includeContainerAdd, boolean includeContainerRemove) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (!includeContainerAdd && !includeContainerRemove) {
            if (includeContainer) {
                ids.add(1);
                ids.add(0);
            }
        }
        else {
            if (includeContainerAdd) {
                ids.add(1);
            }
            if (includeContainerRemove) {
                ids.add(0);
            }
        }
        return ids;
    }

    /**
     * Binding copy of the item id rules in queryUnionRows; any change must be made in both places
     * and in queryRowCount. Example: item_pickup alone gives [3, 4]; container, item and item_drop
     * gives [2, 5, 6, 7, 8, 9, 11].
     */
    private static Set<Integer> unionItemActionIds(boolean includeItem, boolean inventoryLookup, boolean includeItemBreak, boolean includeItemBuy,
        boolean includeItemCreate, boolean includeItemDestroy, boolean includeItemPickup, boolean includeItemDrop, boolean includeItemSell) {
        Set<Integer> ids = new LinkedHashSet<>();
        boolean hasSpecificItemFilter = includeItemBreak || includeItemBuy || includeItemCreate || includeItemDestroy || includeItemPickup || includeItemDrop || includeItemSell;
        if (!includeItem || (inventoryLookup && hasSpecificItemFilter)) {
            if (includeItemBreak) {
                ids.add(8);
            }
            if (includeItemBuy) {
                ids.add(12);
            }
            if (includeItemCreate) {
                ids.add(10);
            }
            if (includeItemDestroy) {
                ids.add(9);
            }
            if (includeItemPickup) {
                ids.add(3);
                ids.add(4);
                if (inventoryLookup) {
                    ids.add(10);
                    ids.add(12);
                }
            }
            if (includeItemDrop) {
                ids.add(2);
                ids.add(5);
                ids.add(6);
                ids.add(7);
                if (inventoryLookup) {
                    ids.add(8);
                    ids.add(9);
                    ids.add(11);
                }
            }
            if (includeItemSell) {
                ids.add(11);
            }
            return ids;
        }
        ids.add(3);
        ids.add(2);
        ids.add(4);
        ids.add(5);
        ids.add(6);
        ids.add(7);
        if (inventoryLookup) {
            ids.add(8);
            ids.add(9);
            ids.add(10);
            ids.add(11);
            ids.add(12);
        }
        return ids;
    }

    /**
     * Binding copy of the session rules: session_logout alone gives [0]; session, or login with
     * logout, gives [1, 0].
     */
    private static Set<Integer> unionSessionActionIds(boolean includeSession, boolean includeSessionLogin, boolean includeSessionLogout) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (!includeSession && (!includeSessionLogin || !includeSessionLogout)) {
            if (includeSessionLogin) {
                ids.add(1);
            }
            if (includeSessionLogout) {
                ids.add(0);
            }
        }
        else {
            ids.add(1);
            ids.add(0);
        }
        return ids;
    }

    /**
     * Maps one union row to a Row by row_kind; a null kind counts as log, so block rows, including
     * kills, fall to the default branch. The data string built here is what every formatter later
     * parses.
     */
    private static Row mapUnionRow(ResultSet rs) throws SQLException {
        String kind = Objects.requireNonNullElse(rs.getString("row_kind"), "log");
        int actionId = readInteger(rs, "action_id") == null ? 0 : readInteger(rs, "action_id").intValue();
        int sourceOrder = readInteger(rs, "source_order") == null ? SOURCE_BLOCK : readInteger(rs, "source_order").intValue();
        String action;
        String data;
        switch (kind) {
            case "container" -> {
                // Container action 1 is an add; every other id is shown as a remove.
                action = actionId == 1 ? "container_add" : "container_remove";
                Integer rawAmount = readInteger(rs, "amount");
                // Negative or missing amounts become 0 for container rows, while item rows below
                // use a minimum of 1.
                int amount = Math.max(0, rawAmount == null ? 0 : rawAmount.intValue());
                data = containerRowData(Objects.requireNonNullElse(rs.getString("type_name"), "unknown"), amount,
                    Objects.requireNonNullElse(rs.getString("secondary_type"), ""), rs.getString("itemdata"));
                Integer slot = readInteger(rs, "slot");
                // Slot and context are appended as extra tokens, with spaces in the context turned
                // into underscores so it stays one token; data becomes e.g. "type=... amount=3
                // container=... slot=4 context=a_b".
                if (slot != null) {
                    data = data + " slot=" + slot;
                }
                String context = rs.getString("context");
                if (context != null && !context.isBlank()) {
                    data = data + " context=" + context.replace(' ', '_');
                }
            }
            case "item" -> {
                action = "item";
                // A missing or zero item amount shows as 1.
                int amount = Math.max(1, readInteger(rs, "amount") == null ? 1 : readInteger(rs, "amount").intValue());
                data = itemRowData(Objects.requireNonNullElse(rs.getString("type_name"), "unknown"),
                    DatabaseMapper.itemActionName(actionId), amount, rs.getString("itemdata"));
            }
            case "session" -> {
                action = actionId == 1 ? "session_login" : "session_logout";
                data = "type=session session_action=" + DatabaseMapper.sessionActionName(actionId);
            }
            // Placements shown in inventory lookups as a one-item container_add with no container
            // type; the blockdata becomes the item_data token.
            case "inventory_block" -> {
                action = "container_add";
                data = containerRowData(Objects.requireNonNullElse(rs.getString("type_name"), "unknown"), 1,
                    "", rs.getString("blockdata"));
            }
            case "sign" -> {
                action = "sign";
                // Hex colour runs are stripped from the sign text; the text is the final field, so
                // it may contain spaces and is read back with extractPayload instead of token
                // splitting.
                data = "type=sign action=" + actionId + " text="
                    + stripSignHexColors(compactSignText(rs, readInteger(rs, "secondary_type")));
            }
            case "chat", "command" -> {
                action = kind;
                // The raw message is kept as data without any key=value form; formatters print it
                // whole.
                data = rs.getString("blockdata");
            }
            case "username" -> {
                action = "username";
                data = "type=username uuid=" + Objects.requireNonNullElse(rs.getString("uuid"), "");
            }
            // Block and kill rows take their action name from DatabaseMapper and get a type= data
            // string, or the victim form for killed players.
            default -> {
                action = DatabaseMapper.blockActionName(actionId);
                data = normalizedBlockData(rs.getString("blockdata"), rs.getString("type_name"), Integer.valueOf(actionId),
                    readInteger(rs, "legacy_data"), rs.getString("victim_user"));
            }
        }
        // source_order and row_id are carried so rows keep the union's tie-break order;
        // rolled_back may be null when the column is not numeric.
        return new Row(rs.getLong("logged_at_utc"), Objects.requireNonNullElse(rs.getString("actor"), "unknown"), action,
            rs.getString("world"), readInteger(rs, "x"), readInteger(rs, "y"), readInteger(rs, "z"), data,
            readInteger(rs, "rolled_back"), sourceOrder, rs.getLong("row_id"));
    }

    /**
     * Counts what queryUnionRows would return, as a sum of per-table COUNT queries using the same
     * flags and action id rules; a change to either method must be mirrored so totals and pages
     * agree. Kill rows and inventory block placements are counted as separate block queries here
     * rather than merged into one.
     */
    private static int queryRowCount(CoreProtectDatabase database, String tablePrefix, LookupRequest request) {
        QueryFilterIds filters = database.jdbi().withHandle(handle -> QueryFilterIds.resolve(
            handle,
            tablePrefix,
            request.world(),
            request.usersLower(),
            request.excludeUsersLower(),
            request.includeTypesLower(),
            request.excludeTypesLower()));
        if (filters.worldUnsatisfiable() || (filters.usersUnsatisfiable() && !request.actionsLower().contains("username"))) {
            return 0;
        }

        int count = 0;
        Set<String> logActions = new LinkedHashSet<>(request.actionsLower());
        boolean includeChat = logActions.remove("chat");
        boolean includeCommand = logActions.remove("command");
        boolean includeContainer = logActions.remove("container");
        boolean includeContainerAdd = logActions.remove("container_add");
        boolean includeContainerRemove = logActions.remove("container_remove");
        boolean includeItem = logActions.remove("item");
        boolean inventoryLookup = includeContainer && includeItem;
        boolean includeItemBreak = logActions.remove("item_break");
        boolean includeItemBuy = logActions.remove("item_buy");
        boolean includeItemCreate = logActions.remove("item_create");
        boolean includeItemDestroy = logActions.remove("item_destroy");
        boolean includeItemPickup = logActions.remove("item_pickup");
        boolean includeItemDrop = logActions.remove("item_drop");
        boolean includeItemSell = logActions.remove("item_sell");
        boolean includeKill = logActions.remove("kill");
        boolean includeSession = logActions.remove("session");
        boolean includeSessionLogin = logActions.remove("session_login");
        boolean includeSessionLogout = logActions.remove("session_logout");
        boolean includeSign = logActions.remove("sign");
        boolean includeUsername = logActions.remove("username");
        boolean eventUsersSatisfiable = !filters.usersUnsatisfiable();

        // Holds only break, place and interaction ids; kills are counted separately below.
        Set<Integer> blockActions = blockActionIds(logActions);
        if (eventUsersSatisfiable && !blockActions.isEmpty()) {
            count += countTypedRows(database, tablePrefix + "block", "b", request, filters, blockActions);
        }
        if (eventUsersSatisfiable && includeChat && matchesTypeFilters("unknown", request)) {
            count += countMessageRows(database, tablePrefix + "chat", request, filters);
        }
        if (eventUsersSatisfiable && includeCommand && matchesTypeFilters("unknown", request)) {
            count += countMessageRows(database, tablePrefix + "command", request, filters);
        }
        if (includeContainer || includeContainerAdd || includeContainerRemove) {
            Set<Integer> containerActions = new LinkedHashSet<>();
            if (!includeContainerAdd && !includeContainerRemove) {
                if (includeContainer) {
                    containerActions.add(1);
                    containerActions.add(0);
                }
            }
            else {
                if (includeContainerAdd) {
                    containerActions.add(1);
                }
                if (includeContainerRemove) {
                    containerActions.add(0);
                }
            }
            // countTypedRows returns 0 on its own when include types resolved to no ids, so this
            // branch needs no such check.
            if (eventUsersSatisfiable) {
                count += countTypedRows(database, tablePrefix + "container", "c", request, filters, containerActions);
            }
        }
        if (includeItem || includeItemBreak || includeItemBuy || includeItemCreate || includeItemDestroy || includeItemPickup || includeItemDrop || includeItemSell) {
            Set<Integer> itemActions = new LinkedHashSet<>();
            boolean hasSpecificItemFilter = includeItemBreak || includeItemBuy || includeItemCreate || includeItemDestroy || includeItemPickup || includeItemDrop || includeItemSell;
            if (!includeItem || (inventoryLookup && hasSpecificItemFilter)) {
                if (includeItemBreak) {
                    itemActions.add(8);
                }
                if (includeItemBuy) {
                    itemActions.add(12);
                }
                if (includeItemCreate) {
                    itemActions.add(10);
                }
                if (includeItemDestroy) {
                    itemActions.add(9);
                }
                if (includeItemPickup) {
                    itemActions.add(3);
                    itemActions.add(4);
                    if (inventoryLookup) {
                        itemActions.add(10);
                        itemActions.add(12);
                    }
                }
                if (includeItemDrop) {
                    itemActions.add(2);
                    itemActions.add(5);
                    itemActions.add(6);
                    itemActions.add(7);
                    if (inventoryLookup) {
                        itemActions.add(8);
                        itemActions.add(9);
                        itemActions.add(11);
                    }
                }
                if (includeItemSell) {
                    itemActions.add(11);
                }
            }
            else {
                itemActions.add(3);
                itemActions.add(2);
                itemActions.add(4);
                itemActions.add(5);
                itemActions.add(6);
                itemActions.add(7);
                if (inventoryLookup) {
                    itemActions.add(8);
                    itemActions.add(9);
                    itemActions.add(10);
                    itemActions.add(11);
                    itemActions.add(12);
                }
            }
            if (eventUsersSatisfiable) {
                count += countTypedRows(database, tablePrefix + "item", "i", request, filters, itemActions);
            }
        }
        // Counts action 3 rows of the block table, matching the kill id the union adds to its
        // block select.
        if (eventUsersSatisfiable && includeKill) {
            count += countTypedRows(database, tablePrefix + "block", "b", request, filters, Set.of(3));
        }
        if (includeSession || includeSessionLogin || includeSessionLogout) {
            Set<Integer> sessionActions = new LinkedHashSet<>();
            if (!includeSession && (!includeSessionLogin || !includeSessionLogout)) {
                if (includeSessionLogin) {
                    sessionActions.add(1);
                }
                if (includeSessionLogout) {
                    sessionActions.add(0);
                }
            }
            else {
                sessionActions.add(1);
                sessionActions.add(0);
            }
            if (eventUsersSatisfiable && matchesTypeFilters("session", request)) {
                count += countUntypedRows(database, tablePrefix + "session", "s", request, filters, sessionActions);
            }
        }
        if (eventUsersSatisfiable && includeSign && matchesTypeFilters("sign", request)) {
            count += countSignRows(database, tablePrefix + "sign", request, filters);
        }
        // Same conditions as the placement select in the union, counted as block action 1 rows.
        if (eventUsersSatisfiable && needsInventoryBlockPlacements(request, inventoryLookup) && !filters.includeTypesUnsatisfiable()) {
            count += countTypedRows(database, tablePrefix + "block", "b", request, filters, Set.of(1));
        }
        if (includeUsername && matchesTypeFilters("username", request)) {
            // UUIDs are resolved again rather than shared with the fetch; if users were named but
            // none resolved, no username rows are added.
            Set<String> usernameUuids = database.jdbi().withHandle(handle -> UserIdentityResolver.resolveUuids(
                handle,
                tablePrefix,
                request.usersLower()));
            if (request.usersLower().isEmpty() || !usernameUuids.isEmpty()) {
                count += countUsernameRows(database, tablePrefix + "username_log", request, usernameUuids);
            }
        }
        return count;
    }

    /**
     * Counts rows of a table that has a type column, with action ids as an optional IN list.
     * Returns 0 at once when include types resolved to no ids. Each call builds its own binds map,
     * so parameter names never clash across tables.
     */
    private static int countTypedRows(CoreProtectDatabase database, String tableName, String alias, LookupRequest request, QueryFilterIds filters, Set<Integer> actions) {
        if (filters.includeTypesUnsatisfiable()) {
            return 0;
        }
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(tableName).append(" ").append(alias).append(" WHERE 1=1");
        Map<String, Object> binds = new HashMap<>();
        appendLookupIdFilters(sql, binds, request, filters, alias);
        appendTypeIdFilters(sql, alias, filters);
        if (!actions.isEmpty()) {
            sql.append(" AND ").append(alias).append(".action IN (<actions>)");
        }
        return database.jdbi().withHandle(handle -> {
            org.jdbi.v3.core.statement.Query query = handle.createQuery(sql.toString());
            bindLookupFilters(query, binds, filters);
            bindTypeIdFilters(query, filters);
            if (!actions.isEmpty()) {
                query.bindList("actions", actions);
            }
            // COUNT always returns one row; orElse(0) only covers a driver returning none.
            return query.mapTo(int.class).findOne().orElse(0);
        });
    }

    /**
     * Same as countTypedRows for tables without a type column, so no type filter is added.
     */
    private static int countUntypedRows(CoreProtectDatabase database, String tableName, String alias, LookupRequest request, QueryFilterIds filters, Set<Integer> actions) {
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(tableName).append(" ").append(alias).append(" WHERE 1=1");
        Map<String, Object> binds = new HashMap<>();
        appendLookupIdFilters(sql, binds, request, filters, alias);
        if (!actions.isEmpty()) {
            sql.append(" AND ").append(alias).append(".action IN (<actions>)");
        }
        return database.jdbi().withHandle(handle -> {
            org.jdbi.v3.core.statement.Query query = handle.createQuery(sql.toString());
            bindLookupFilters(query, binds, filters);
            if (!actions.isEmpty()) {
                query.bindList("actions", actions);
            }
            return query.mapTo(int.class).findOne().orElse(0);
        });
    }

    /**
     * Counts chat or command rows using the same message LIKE filters as the union select.
     */
    private static int countMessageRows(CoreProtectDatabase database, String tableName, LookupRequest request, QueryFilterIds filters) {
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(tableName).append(" t WHERE 1=1");
        Map<String, Object> binds = new HashMap<>();
        appendLookupIdFilters(sql, binds, request, filters, "t");
        appendMessageFilters(sql, binds, request);
        return database.jdbi().withHandle(handle -> {
            org.jdbi.v3.core.statement.Query query = handle.createQuery(sql.toString());
            bindLookupFilters(query, binds, filters);
            return query.mapTo(int.class).findOne().orElse(0);
        });
    }

    /**
     * Counts action 1 sign rows with text, matching unionSignSelect.
     */
    private static int countSignRows(CoreProtectDatabase database, String tableName, LookupRequest request, QueryFilterIds filters) {
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(tableName).append(" s WHERE 1=1");
        Map<String, Object> binds = new HashMap<>();
        appendLookupIdFilters(sql, binds, request, filters, "s");
        sql.append(" AND s.action = ").append(1);
        appendSignTextFilter(sql);
        return database.jdbi().withHandle(handle -> {
            org.jdbi.v3.core.statement.Query query = handle.createQuery(sql.toString());
            bindLookupFilters(query, binds, filters);
            return query.mapTo(int.class).findOne().orElse(0);
        });
    }

    /**
     * Counts username log rows in the time window, limited to the given UUIDs when there are any;
     * it needs no user id binds.
     */
    private static int countUsernameRows(CoreProtectDatabase database, String tableName, LookupRequest request, Set<String> usernameUuids) {
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(tableName).append(" WHERE 1=1");
        Map<String, Object> binds = new HashMap<>();
        appendTimeFilter(sql, binds, request, null);
        if (!usernameUuids.isEmpty()) {
            sql.append(" AND uuid IN (<usernameUuids>)");
        }
        return database.jdbi().withHandle(handle -> {
            org.jdbi.v3.core.statement.Query query = handle.createQuery(sql.toString());
            for (Map.Entry<String, Object> bind : binds.entrySet()) {
                query.bind(bind.getKey(), bind.getValue());
            }
            if (!usernameUuids.isEmpty()) {
                query.bindList("usernameUuids", usernameUuids);
            }
            return query.mapTo(int.class).findOne().orElse(0);
        });
    }

    /**
     * Appends the filters every event table shares, in this order: time, world id, area, included
     * user ids, excluded user ids. Values go into binds; the two user lists are placeholders that
     * bindLookupFilters must bind on the same query.
     */
    private static void appendLookupIdFilters(StringBuilder sql, Map<String, Object> binds, LookupRequest request,
        QueryFilterIds filters, String alias) {
        appendTimeFilter(sql, binds, request, alias);
        if (filters.worldId() != null) {
            sql.append(" AND ").append(alias).append(".wid = :worldId");
            binds.put("worldId", filters.worldId());
        }
        appendSpatialFilter(sql, binds, request, alias);
        if (!filters.userIds().isEmpty()) {
            sql.append(" AND ").append(alias).append(".user IN (<users>)");
        }
        if (!filters.excludeUserIds().isEmpty()) {
            sql.append(" AND ").append(alias).append(".user NOT IN (<excludeUsers>)");
        }
    }

    /**
     * Binds the collected scalar values, then the user id lists, only when their placeholders were
     * appended; the emptiness tests must match appendLookupIdFilters.
     */
    private static void bindLookupFilters(org.jdbi.v3.core.statement.Query query, Map<String, Object> binds, QueryFilterIds filters) {
        for (Map.Entry<String, Object> bind : binds.entrySet()) {
            query.bind(bind.getKey(), bind.getValue());
        }
        if (!filters.userIds().isEmpty()) {
            query.bindList("users", filters.userIds());
        }
        if (!filters.excludeUserIds().isEmpty()) {
            query.bindList("excludeUsers", filters.excludeUserIds());
        }
    }

    /**
     * A WorldEdit selection wins and bounds all three axes. Otherwise a negative radius or missing
     * origin adds no area filter. A radius bounds x and z and bounds y only when radiusY is set:
     * origin x 100 with radiusX 5 gives x between 95 and 105.
     */
    private static void appendSpatialFilter(StringBuilder sql, Map<String, Object> binds, LookupRequest request, String alias) {
        if (request == null) {
            return;
        }
        String qualifier = alias == null || alias.isBlank() ? "" : alias + ".";
        WorldEditSelection selection = request.worldEditSelection();
        if (selection != null) {
            sql.append(" AND ").append(qualifier).append("x BETWEEN :minX AND :maxX")
                .append(" AND ").append(qualifier).append("y BETWEEN :minY AND :maxY")
                .append(" AND ").append(qualifier).append("z BETWEEN :minZ AND :maxZ");
            binds.put("minX", selection.minX());
            binds.put("maxX", selection.maxX());
            binds.put("minY", selection.minY());
            binds.put("maxY", selection.maxY());
            binds.put("minZ", selection.minZ());
            binds.put("maxZ", selection.maxZ());
            return;
        }
        if (request.radius() < 0 || request.origin() == null) {
            return;
        }
        PlatformLocation origin = request.origin();
        sql.append(" AND ").append(qualifier).append("x BETWEEN :minX AND :maxX")
            .append(" AND ").append(qualifier).append("z BETWEEN :minZ AND :maxZ");
        binds.put("minX", origin.x() - request.radiusX());
        binds.put("maxX", origin.x() + request.radiusX());
        binds.put("minZ", origin.z() - request.radiusZ());
        binds.put("maxZ", origin.z() + request.radiusZ());
        if (request.radiusY() != null) {
            sql.append(" AND ").append(qualifier).append("y BETWEEN :minY AND :maxY");
            binds.put("minY", origin.y() - request.radiusY().intValue());
            binds.put("maxY", origin.y() + request.radiusY().intValue());
        }
    }

    /**
     * Resolves only the world name, with empty user and type sets; null means the world is unknown
     * to the database, or maps to no id.
     */
    private static Integer resolveWorldId(CoreProtectDatabase database, String tablePrefix, String world) {
        QueryFilterIds filters = database.jdbi().withHandle(handle -> QueryFilterIds.resolve(
            handle,
            tablePrefix,
            world,
            Set.of(),
            Set.of(),
            Set.of(),
            Set.of()));
        return filters.worldUnsatisfiable() ? null : filters.worldId();
    }

    /**
     * Reads block rows for the block action names in the given set, ignoring other names; with no
     * block actions it returns an empty list without a query.
     */
    private static List<Row> queryLogRows(CoreProtectDatabase database, String tablePrefix, LookupRequest request,
        Set<String> actions, QueryFilterIds filters) {
        List<Row> rows = new ArrayList<>();
        Set<Integer> blockActions = blockActionIds(actions);
        if (!blockActions.isEmpty()) {
            rows.addAll(queryBlockRows(database, tablePrefix + "block", request, blockActions, filters));
        }
        return rows;
    }

    /**
     * Direct block table read, newest first and capped at MAX_SCAN_ROWS. The table prefix is
     * recovered by cutting "block" off the name, so "co_block" gives "co_". When include types
     * resolve to nothing, an empty list is returned before any query is run.
     */
    private static List<Row> queryBlockRows(CoreProtectDatabase database, String tableName, LookupRequest request,
        Set<Integer> actions, QueryFilterIds filters) {
        String prefix = tableName.substring(0, tableName.length() - "block".length());
        StringBuilder sql = new StringBuilder(
            "SELECT b.id, b.time * 1000 AS logged_at_utc, u.user AS actor, b.action, w.world, b.x, b.y, b.z, ")
            .append("m.type AS type_name, b.data AS legacy_data, victim.user AS victim_user, b.blockdata, b.rolled_back FROM ").append(tableName).append(" b ")
            .append("LEFT JOIN ").append(prefix).append("user u ON b.user = u.id ")
            .append("LEFT JOIN ").append(prefix).append("user victim ON b.action = ").append(3)
            .append(" AND b.data > 0 AND (b.blockdata IS NULL OR TRIM(b.blockdata) = '') AND victim.id = b.data ")
            .append("LEFT JOIN ").append(prefix).append("world w ON b.wid = w.id ")
            .append("LEFT JOIN ").append(prefix).append("type_map m ON b.type = m.id ")
            .append("WHERE 1=1");
        Map<String, Object> binds = new HashMap<>();
        appendTimeFilter(sql, binds, request, "b");
        if (filters.worldId() != null) {
            sql.append(" AND b.wid = :worldId");
            binds.put("worldId", filters.worldId());
        }
        appendSpatialFilter(sql, binds, request, "b");
        if (!filters.userIds().isEmpty()) {
            sql.append(" AND b.user IN (<users>)");
        }
        if (!filters.excludeUserIds().isEmpty()) {
            sql.append(" AND b.user NOT IN (<excludeUsers>)");
        }
        appendTypeIdFilters(sql, "b", filters);
        if (filters.includeTypesUnsatisfiable()) {
            return List.of();
        }
        if (!actions.isEmpty()) {
            sql.append(" AND b.action IN (<actions>)");
        }
        sql.append(" ORDER BY b.time DESC, b.id DESC LIMIT ").append(MAX_SCAN_ROWS);
        return database.jdbi().withHandle(handle -> {
            org.jdbi.v3.core.statement.Query query = handle.createQuery(sql.toString());
            for (Map.Entry<String, Object> bind : binds.entrySet()) {
                query.bind(bind.getKey(), bind.getValue());
            }
            if (!filters.userIds().isEmpty()) {
                query.bindList("users", filters.userIds());
            }
            if (!filters.excludeUserIds().isEmpty()) {
                query.bindList("excludeUsers", filters.excludeUserIds());
            }
            bindTypeIdFilters(query, filters);
            if (!actions.isEmpty()) {
                query.bindList("actions", actions);
            }
            return query.map((rs, ctx) -> new Row(
                rs.getLong("logged_at_utc"),
                Objects.requireNonNullElse(rs.getString("actor"), "unknown"),
                DatabaseMapper.blockActionName(readInteger(rs, "action") == null ? 0 : readInteger(rs, "action").intValue()),
                rs.getString("world"),
                readInteger(rs, "x"),
                readInteger(rs, "y"),
                readInteger(rs, "z"),
                normalizedBlockData(rs.getString("blockdata"), rs.getString("type_name"), readInteger(rs, "action"), readInteger(rs, "legacy_data"), rs.getString("victim_user")),
                readInteger(rs, "rolled_back"),
                SOURCE_BLOCK,
                rs.getLong("id")
            )).list();
        });
    }

    /**
     * Direct item table read mapped the same way as item rows in the union; a missing action id
     * falls back to 2 and a missing amount to 1.
     */
    private static List<Row> queryItemRows(CoreProtectDatabase database, String tableName, LookupRequest request,
        Set<Integer> actions, QueryFilterIds filters) {
        String prefix = tableName.substring(0, tableName.length() - "item".length());
        StringBuilder sql = new StringBuilder(
            "SELECT i.id, i.time * 1000 AS logged_at_utc, u.user AS actor, w.world, i.x, i.y, i.z, ")
            .append("m.type AS type_name, i.itemdata, i.amount, i.action, i.rolled_back FROM ").append(tableName).append(" i ")
            .append("LEFT JOIN ").append(prefix).append("user u ON i.user = u.id ")
            .append("LEFT JOIN ").append(prefix).append("world w ON i.wid = w.id ")
            .append("LEFT JOIN ").append(prefix).append("type_map m ON i.type = m.id ")
            .append("WHERE 1=1");
        Map<String, Object> binds = new HashMap<>();
        appendTimeFilter(sql, binds, request, "i");
        if (filters.worldId() != null) {
            sql.append(" AND i.wid = :worldId");
            binds.put("worldId", filters.worldId());
        }
        appendSpatialFilter(sql, binds, request, "i");
        if (!filters.userIds().isEmpty()) {
            sql.append(" AND i.user IN (<users>)");
        }
        if (!filters.excludeUserIds().isEmpty()) {
            sql.append(" AND i.user NOT IN (<excludeUsers>)");
        }
        appendTypeIdFilters(sql, "i", filters);
        if (filters.includeTypesUnsatisfiable()) {
            return List.of();
        }
        if (actions != null && !actions.isEmpty()) {
            sql.append(" AND i.action IN (<actions>)");
        }
        sql.append(" ORDER BY i.time DESC, i.id DESC LIMIT ").append(MAX_SCAN_ROWS);
        return database.jdbi().withHandle(handle -> {
            org.jdbi.v3.core.statement.Query query = handle.createQuery(sql.toString());
            for (Map.Entry<String, Object> bind : binds.entrySet()) {
                query.bind(bind.getKey(), bind.getValue());
            }
            if (!filters.userIds().isEmpty()) {
                query.bindList("users", filters.userIds());
            }
            if (!filters.excludeUserIds().isEmpty()) {
                query.bindList("excludeUsers", filters.excludeUserIds());
            }
            bindTypeIdFilters(query, filters);
            if (actions != null && !actions.isEmpty()) {
                query.bindList("actions", actions);
            }
            return query.map((rs, ctx) -> {
                int amount = Math.max(1, readInteger(rs, "amount") == null ? 1 : readInteger(rs, "amount").intValue());
                int actionId = readInteger(rs, "action") == null ? 2 : readInteger(rs, "action").intValue();
                String data = itemRowData(Objects.requireNonNullElse(rs.getString("type_name"), "unknown"),
                    DatabaseMapper.itemActionName(actionId), amount, rs.getString("itemdata"));
                return new Row(
                    rs.getLong("logged_at_utc"),
                    Objects.requireNonNullElse(rs.getString("actor"), "unknown"),
                    "item",
                    rs.getString("world"),
                    readInteger(rs, "x"),
                    readInteger(rs, "y"),
                    readInteger(rs, "z"),
                    data,
                    readInteger(rs, "rolled_back"),
                    SOURCE_ITEM,
                    rs.getLong("id")
                );
            }).list();
        });
    }

    /**
     * Direct read of kill rows, the block rows with action 3, bound as :action; every row is
     * labelled kill whatever DatabaseMapper names that id.
     */
    private static List<Row> queryKillRows(CoreProtectDatabase database, String tableName, LookupRequest request,
        QueryFilterIds filters) {
        String prefix = tableName.substring(0, tableName.length() - "block".length());
        StringBuilder sql = new StringBuilder(
            "SELECT b.id, b.time * 1000 AS logged_at_utc, u.user AS actor, w.world, b.x, b.y, b.z, ")
            .append("m.type AS type_name, b.data AS legacy_data, victim.user AS victim_user, b.blockdata, b.rolled_back FROM ").append(tableName).append(" b ")
            .append("LEFT JOIN ").append(prefix).append("user u ON b.user = u.id ")
            .append("LEFT JOIN ").append(prefix).append("user victim ON b.action = ").append(3)
            .append(" AND b.data > 0 AND (b.blockdata IS NULL OR TRIM(b.blockdata) = '') AND victim.id = b.data ")
            .append("LEFT JOIN ").append(prefix).append("world w ON b.wid = w.id ")
            .append("LEFT JOIN ").append(prefix).append("type_map m ON b.type = m.id ")
            .append("WHERE b.action = :action");
        Map<String, Object> binds = new HashMap<>();
        binds.put("action", 3);
        appendTimeFilter(sql, binds, request, "b");
        if (filters.worldId() != null) {
            sql.append(" AND b.wid = :worldId");
            binds.put("worldId", filters.worldId());
        }
        appendSpatialFilter(sql, binds, request, "b");
        if (!filters.userIds().isEmpty()) {
            sql.append(" AND b.user IN (<users>)");
        }
        if (!filters.excludeUserIds().isEmpty()) {
            sql.append(" AND b.user NOT IN (<excludeUsers>)");
        }
        appendTypeIdFilters(sql, "b", filters);
        if (filters.includeTypesUnsatisfiable()) {
            return List.of();
        }
        sql.append(" ORDER BY b.time DESC, b.id DESC LIMIT ").append(MAX_SCAN_ROWS);
        return database.jdbi().withHandle(handle -> {
            org.jdbi.v3.core.statement.Query query = handle.createQuery(sql.toString());
            for (Map.Entry<String, Object> bind : binds.entrySet()) {
                query.bind(bind.getKey(), bind.getValue());
            }
            if (!filters.userIds().isEmpty()) {
                query.bindList("users", filters.userIds());
            }
            if (!filters.excludeUserIds().isEmpty()) {
                query.bindList("excludeUsers", filters.excludeUserIds());
            }
            bindTypeIdFilters(query, filters);
            return query.map((rs, ctx) -> new Row(
                rs.getLong("logged_at_utc"),
                Objects.requireNonNullElse(rs.getString("actor"), "unknown"),
                "kill",
                rs.getString("world"),
                readInteger(rs, "x"),
                readInteger(rs, "y"),
                readInteger(rs, "z"),
                normalizedBlockData(rs.getString("blockdata"), rs.getString("type_name"), Integer.valueOf(3), readInteger(rs, "legacy_data"), rs.getString("victim_user")),
                readInteger(rs, "rolled_back"),
                SOURCE_BLOCK,
                rs.getLong("id")
            )).list();
        });
    }

    /**
     * Direct session table read; action 1 becomes session_login and anything else session_logout,
     * with rolled_back fixed at 0.
     */
    private static List<Row> querySessionRows(CoreProtectDatabase database, String tableName, LookupRequest request,
        Set<Integer> actions, QueryFilterIds filters) {
        String prefix = tableName.substring(0, tableName.length() - "session".length());
        StringBuilder sql = new StringBuilder(
            "SELECT s.id, s.time * 1000 AS logged_at_utc, u.user AS actor, s.action, w.world, s.x, s.y, s.z FROM ").append(tableName).append(" s ")
            .append("LEFT JOIN ").append(prefix).append("user u ON s.user = u.id ")
            .append("LEFT JOIN ").append(prefix).append("world w ON s.wid = w.id ")
            .append("WHERE 1=1");
        Map<String, Object> binds = new HashMap<>();
        appendTimeFilter(sql, binds, request, "s");
        if (filters.worldId() != null) {
            sql.append(" AND s.wid = :worldId");
            binds.put("worldId", filters.worldId());
        }
        appendSpatialFilter(sql, binds, request, "s");
        if (!filters.userIds().isEmpty()) {
            sql.append(" AND s.user IN (<users>)");
        }
        if (!filters.excludeUserIds().isEmpty()) {
            sql.append(" AND s.user NOT IN (<excludeUsers>)");
        }
        if (!actions.isEmpty()) {
            sql.append(" AND s.action IN (<actions>)");
        }
        sql.append(" ORDER BY s.time DESC, s.id DESC LIMIT ").append(MAX_SCAN_ROWS);
        return database.jdbi().withHandle(handle -> {
            org.jdbi.v3.core.statement.Query query = handle.createQuery(sql.toString());
            for (Map.Entry<String, Object> bind : binds.entrySet()) {
                query.bind(bind.getKey(), bind.getValue());
            }
            if (!filters.userIds().isEmpty()) {
                query.bindList("users", filters.userIds());
            }
            if (!filters.excludeUserIds().isEmpty()) {
                query.bindList("excludeUsers", filters.excludeUserIds());
            }
            if (!actions.isEmpty()) {
                query.bindList("actions", actions);
            }
            return query.map((rs, ctx) -> {
                int actionId = readInteger(rs, "action") == null ? 0 : readInteger(rs, "action").intValue();
                return new Row(
                    rs.getLong("logged_at_utc"),
                    Objects.requireNonNullElse(rs.getString("actor"), "unknown"),
                    actionId == 1 ? "session_login" : "session_logout",
                    rs.getString("world"),
                    readInteger(rs, "x"),
                    readInteger(rs, "y"),
                    readInteger(rs, "z"),
                    "type=session session_action=" + DatabaseMapper.sessionActionName(actionId),
                    Integer.valueOf(0),
                    SOURCE_BLOCK,
                    rs.getLong("id")
                );
            }).list();
        });
    }

    /**
     * Direct sign table read of action 1 rows with at least one non-empty line, using
     * compactSignText for the face's lines.
     */
    private static List<Row> querySignRows(CoreProtectDatabase database, String tableName, LookupRequest request,
        QueryFilterIds filters) {
        String prefix = tableName.substring(0, tableName.length() - "sign".length());
        StringBuilder sql = new StringBuilder(
            "SELECT s.id, s.time * 1000 AS logged_at_utc, u.user AS actor, s.action, w.world, s.x, s.y, s.z, ")
            .append("s.face, s.line_1, s.line_2, s.line_3, s.line_4, s.line_5, s.line_6, s.line_7, s.line_8, s.rolled_back FROM ").append(tableName).append(" s ")
            .append("LEFT JOIN ").append(prefix).append("user u ON s.user = u.id ")
            .append("LEFT JOIN ").append(prefix).append("world w ON s.wid = w.id ")
            .append("WHERE 1=1");
        Map<String, Object> binds = new HashMap<>();
        appendTimeFilter(sql, binds, request, "s");
        if (filters.worldId() != null) {
            sql.append(" AND s.wid = :worldId");
            binds.put("worldId", filters.worldId());
        }
        appendSpatialFilter(sql, binds, request, "s");
        if (!filters.userIds().isEmpty()) {
            sql.append(" AND s.user IN (<users>)");
        }
        if (!filters.excludeUserIds().isEmpty()) {
            sql.append(" AND s.user NOT IN (<excludeUsers>)");
        }
        sql.append(" AND s.action = ").append(1);
        appendSignTextFilter(sql);
        sql.append(" ORDER BY s.time DESC, s.id DESC LIMIT ").append(MAX_SCAN_ROWS);
        return database.jdbi().withHandle(handle -> {
            org.jdbi.v3.core.statement.Query query = handle.createQuery(sql.toString());
            for (Map.Entry<String, Object> bind : binds.entrySet()) {
                query.bind(bind.getKey(), bind.getValue());
            }
            if (!filters.userIds().isEmpty()) {
                query.bindList("users", filters.userIds());
            }
            if (!filters.excludeUserIds().isEmpty()) {
                query.bindList("excludeUsers", filters.excludeUserIds());
            }
            return query.map((rs, ctx) -> new Row(
                rs.getLong("logged_at_utc"),
                Objects.requireNonNullElse(rs.getString("actor"), "unknown"),
                "sign",
                rs.getString("world"),
                readInteger(rs, "x"),
                readInteger(rs, "y"),
                readInteger(rs, "z"),
                "type=sign action=" + Objects.requireNonNullElse(readInteger(rs, "action"), Integer.valueOf(0)) + " text=" + compactSignText(rs, readInteger(rs, "face")),
                readInteger(rs, "rolled_back"),
                SOURCE_BLOCK,
                rs.getLong("id")
            )).list();
        });
    }

    /**
     * Columns are unqualified, so the filter relies on line_1 to line_8 being unambiguous in the
     * query. LENGTH of NULL is NULL, which is not greater than 0, so null lines count as empty.
     */
    private static void appendSignTextFilter(StringBuilder sql) {
        sql.append(" AND (LENGTH(line_1) > 0 OR LENGTH(line_2) > 0 OR LENGTH(line_3) > 0 OR LENGTH(line_4) > 0")
            .append(" OR LENGTH(line_5) > 0 OR LENGTH(line_6) > 0 OR LENGTH(line_7) > 0 OR LENGTH(line_8) > 0)");
    }

    /**
     * Filters username log rows by lowercased stored names against the request's names directly,
     * rather than by resolved ids or UUIDs.
     */
    private static List<Row> queryUsernameRows(CoreProtectDatabase database, String tableName, LookupRequest request) {
        StringBuilder sql = new StringBuilder(
            "SELECT id, time * 1000 AS logged_at_utc, uuid, user FROM ").append(tableName).append(" WHERE 1=1");
        Map<String, Object> binds = new HashMap<>();
        appendTimeFilter(sql, binds, request, null);
        if (!request.usersLower().isEmpty()) {
            sql.append(" AND LOWER(user) IN (<users>)");
        }
        if (!request.excludeUsersLower().isEmpty()) {
            sql.append(" AND LOWER(user) NOT IN (<excludeUsers>)");
        }
        sql.append(" ORDER BY time DESC, id DESC LIMIT ").append(MAX_SCAN_ROWS);
        return database.jdbi().withHandle(handle -> {
            org.jdbi.v3.core.statement.Query query = handle.createQuery(sql.toString());
            for (Map.Entry<String, Object> bind : binds.entrySet()) {
                query.bind(bind.getKey(), bind.getValue());
            }
            if (!request.usersLower().isEmpty()) {
                query.bindList("users", request.usersLower());
            }
            if (!request.excludeUsersLower().isEmpty()) {
                query.bindList("excludeUsers", request.excludeUsersLower());
            }
            return query.map((rs, ctx) -> new Row(
                rs.getLong("logged_at_utc"),
                Objects.requireNonNullElse(rs.getString("user"), "unknown"),
                "username",
                null,
                null,
                null,
                null,
                "type=username uuid=" + Objects.requireNonNullElse(rs.getString("uuid"), ""),
                Integer.valueOf(0),
                SOURCE_BLOCK,
                rs.getLong("id")
            )).list();
        });
    }

    /**
     * Direct chat or command read; the prefix is cut at the last occurrence of the table's own
     * name, so "co_chat" gives "co_".
     */
    private static List<Row> queryMessageRows(CoreProtectDatabase database, String tableName, String action, LookupRequest request,
        QueryFilterIds filters) {
        String prefix = tableName.substring(0, tableName.lastIndexOf(action.equals("chat") ? "chat" : "command"));
        StringBuilder sql = new StringBuilder(
            "SELECT t.time * 1000 AS logged_at_utc, u.user AS actor, '").append(action).append("' AS action, t.id, w.world, t.x, t.y, t.z, ")
            .append("t.message AS data, 0 AS rolled_back FROM ").append(tableName).append(" t ")
            .append("LEFT JOIN ").append(prefix).append("user u ON t.user = u.id ")
            .append("LEFT JOIN ").append(prefix).append("world w ON t.wid = w.id ")
            .append("WHERE 1=1");
        Map<String, Object> binds = new HashMap<>();
        appendTimeFilter(sql, binds, request, "t");
        if (filters.worldId() != null) {
            sql.append(" AND t.wid = :worldId");
            binds.put("worldId", filters.worldId());
        }
        appendSpatialFilter(sql, binds, request, "t");
        if (!filters.userIds().isEmpty()) {
            sql.append(" AND t.user IN (<users>)");
        }
        if (!filters.excludeUserIds().isEmpty()) {
            sql.append(" AND t.user NOT IN (<excludeUsers>)");
        }
        appendMessageFilters(sql, binds, request);
        sql.append(" ORDER BY t.time DESC, t.id DESC LIMIT ").append(MAX_SCAN_ROWS);
        return database.jdbi().withHandle(handle -> {
            org.jdbi.v3.core.statement.Query query = handle.createQuery(sql.toString());
            for (Map.Entry<String, Object> bind : binds.entrySet()) {
                query.bind(bind.getKey(), bind.getValue());
            }
            if (!filters.userIds().isEmpty()) {
                query.bindList("users", filters.userIds());
            }
            if (!filters.excludeUserIds().isEmpty()) {
                query.bindList("excludeUsers", filters.excludeUserIds());
            }
            return query.map((rs, ctx) -> new Row(
                rs.getLong("logged_at_utc"),
                rs.getString("actor"),
                rs.getString("action"),
                rs.getString("world"),
                readInteger(rs, "x"),
                readInteger(rs, "y"),
                readInteger(rs, "z"),
                rs.getString("data"),
                readInteger(rs, "rolled_back"),
                SOURCE_BLOCK,
                rs.getLong("id")
            )).list();
        });
    }

    /**
     * Direct container table read; action names are turned into ids with DatabaseMapper only at
     * bind time.
     */
    private static List<Row> queryContainerRows(CoreProtectDatabase database, String tableName, LookupRequest request,
        Set<String> actions, QueryFilterIds filters) {
        String prefix = tableName.substring(0, tableName.length() - "container".length());
        StringBuilder sql = new StringBuilder(
            "SELECT c.id, c.time * 1000 AS logged_at_utc, u.user AS actor, c.action, w.world, c.x, c.y, c.z, ")
            .append("cm.type AS container_type, im.type AS item_type, c.itemdata, c.amount, c.slot, c.context, c.rolled_back FROM ")
            .append(tableName).append(" c ")
            .append("LEFT JOIN ").append(prefix).append("user u ON c.user = u.id ")
            .append("LEFT JOIN ").append(prefix).append("world w ON c.wid = w.id ")
            .append("LEFT JOIN ").append(prefix).append("type_map cm ON c.container_type = cm.id ")
            .append("LEFT JOIN ").append(prefix).append("type_map im ON c.type = im.id ")
            .append("WHERE 1=1");
        Map<String, Object> binds = new HashMap<>();
        appendTimeFilter(sql, binds, request, "c");
        if (filters.worldId() != null) {
            sql.append(" AND c.wid = :worldId");
            binds.put("worldId", filters.worldId());
        }
        appendSpatialFilter(sql, binds, request, "c");
        if (!filters.userIds().isEmpty()) {
            sql.append(" AND c.user IN (<users>)");
        }
        if (!filters.excludeUserIds().isEmpty()) {
            sql.append(" AND c.user NOT IN (<excludeUsers>)");
        }
        appendTypeIdFilters(sql, "c", filters);
        if (filters.includeTypesUnsatisfiable()) {
            return List.of();
        }
        if (!actions.isEmpty()) {
            sql.append(" AND c.action IN (<actions>)");
        }
        sql.append(" ORDER BY c.time DESC, c.id DESC LIMIT ").append(MAX_SCAN_ROWS);
        return database.jdbi().withHandle(handle -> {
            org.jdbi.v3.core.statement.Query query = handle.createQuery(sql.toString());
            for (Map.Entry<String, Object> bind : binds.entrySet()) {
                query.bind(bind.getKey(), bind.getValue());
            }
            if (!filters.userIds().isEmpty()) {
                query.bindList("users", filters.userIds());
            }
            if (!filters.excludeUserIds().isEmpty()) {
                query.bindList("excludeUsers", filters.excludeUserIds());
            }
            bindTypeIdFilters(query, filters);
            if (!actions.isEmpty()) {
                query.bindList("actions", containerActionIds(actions));
            }
            return query.map((rs, ctx) -> {
                int actionId = readInteger(rs, "action") == null ? 0 : readInteger(rs, "action").intValue();
                String normalizedAction = actionId == 1 ? "container_add" : "container_remove";
                String itemType = Objects.requireNonNullElse(rs.getString("item_type"), "unknown");
                Integer rawAmount = readInteger(rs, "amount");
                int amount = Math.max(0, rawAmount == null ? 0 : rawAmount.intValue());
                String data = containerRowData(itemType, amount, Objects.requireNonNullElse(rs.getString("container_type"), ""), rs.getString("itemdata"));
                Integer slot = readInteger(rs, "slot");
                if (slot != null) {
                    data = data + " slot=" + slot;
                }
                String context = rs.getString("context");
                if (context != null && !context.isBlank()) {
                    data = data + " context=" + context.replace(' ', '_');
                }
                return new Row(
                    rs.getLong("logged_at_utc"),
                    rs.getString("actor"),
                    normalizedAction,
                    rs.getString("world"),
                    readInteger(rs, "x"),
                    readInteger(rs, "y"),
                    readInteger(rs, "z"),
                    data,
                    readInteger(rs, "rolled_back"),
                    SOURCE_CONTAINER,
                    rs.getLong("id")
                );
            }).list();
        });
    }

    /**
     * Inspect query for one position, dispatched by mode: container, item and sign go to their own
     * tables, while block and interaction read the block table with the given action names. Each
     * path counts first, then fetches one page, and answers with either a single message line or a
     * header, row lines and optional navigation.
     */
    private static List<String> queryInspect(CoreProtectDatabase database, String tablePrefix, String commandLabel, String world, int x, int y, int z,
        String inspectedTypeLower, InspectMode mode, int page, int rowsPerPage, Set<String> actions) {
        if (mode == InspectMode.CONTAINER) {
            ContainerLookupSupport.QueryBounds bounds = ContainerLookupSupport.containerQueryBounds(world, x, y, z);
            return queryInspectContainer(database, tablePrefix, commandLabel, bounds, inspectedTypeLower, page, rowsPerPage).lines();
        }
        if (mode == InspectMode.ITEM) {
            return queryInspectItem(database, tablePrefix + "item", commandLabel, world, x, y, z, inspectedTypeLower, page, rowsPerPage);
        }
        if (mode == InspectMode.SIGN) {
            return queryInspectSign(database, tablePrefix + "sign", commandLabel, world, x, y, z, inspectedTypeLower, page, rowsPerPage);
        }

        // The request carries only the world and actions; its include and exclude type sets are
        // empty, so the matchesTypeFilters check in the loop below keeps each row.
        LookupRequest request = new LookupRequest(
            world,
            null,
            -1,
            0L,
            0L,
            Set.of(),
            Set.of(),
            Set.of(),
            Set.of(),
            actions,
            true,
            Set.of(),
            false,
            1,
            15
        );
        Integer worldId = resolveWorldId(database, tablePrefix, world);
        if (worldId == null) {
            return List.of(formatNoData(inspectedTypeLower));
        }
        String tableName = tablePrefix + "block";
        StringBuilder sql = new StringBuilder(
            "SELECT b.id, b.time * 1000 AS logged_at_utc, u.user AS actor, b.action, b.x, b.y, b.z, ")
            .append("m.type AS type_name, b.data AS legacy_data, victim.user AS victim_user, b.blockdata, b.rolled_back FROM ").append(tableName).append(" b ")
            .append("LEFT JOIN ").append(tablePrefix).append("user u ON b.user = u.id ")
            .append("LEFT JOIN ").append(tablePrefix).append("user victim ON b.action = ").append(3)
            .append(" AND b.data > 0 AND (b.blockdata IS NULL OR TRIM(b.blockdata) = '') AND victim.id = b.data ")
            .append("LEFT JOIN ").append(tablePrefix).append("type_map m ON b.type = m.id ")
            .append("WHERE b.wid = :worldId AND b.x = :x AND b.y = :y AND b.z = :z");
        // Action names become block ids; only block_break, block_place and block_interaction have
        // ids, so the IN list must come from those names.
        Set<Integer> actionIds = blockActionIds(actions);
        if (!actions.isEmpty()) {
            sql.append(" AND b.action IN (<actions>)");
        }
        sql.append(" ORDER BY b.time DESC, b.id DESC LIMIT :limit OFFSET :offset");

        // Page 2 with 7 rows gives offset (2 - 1) * 7 = 7; page 0 or below is treated as page 1.
        int rows = clampRows(rowsPerPage);
        int offset = Math.max(0, (Math.max(1, page) - 1) * rows);
        // The count uses the same position and action conditions as the page query but no joins,
        // so both see the same rows.
        String countSql = "SELECT COUNT(*) FROM " + tableName + " b WHERE b.wid = :worldId AND b.x = :x AND b.y = :y AND b.z = :z"
            + (actions.isEmpty() ? "" : " AND b.action IN (<actions>)");
        int count = database.jdbi().withHandle(handle -> {
            org.jdbi.v3.core.statement.Query query = handle.createQuery(countSql)
                .bind("worldId", worldId)
                .bind("x", x)
                .bind("y", y)
                .bind("z", z);
            if (!actions.isEmpty()) {
                query.bindList("actions", actionIds);
            }
            return query.mapTo(int.class).findOne().orElse(0);
        });
        if (count == 0) {
            return List.of(formatNoData(inspectedTypeLower));
        }
        // With 10 matching rows and 7 per page, page 3 has offset 14, past the end, and yields
        // only the empty-page message.
        if (offset >= count) {
            return List.of(Messages.prefixed(Phrase.NO_RESULTS_PAGE, "{1}"));
        }

        List<Row> found = database.jdbi().withHandle(handle -> {
            org.jdbi.v3.core.statement.Query query = handle.createQuery(sql.toString())
                .bind("worldId", worldId)
                .bind("x", x)
                .bind("y", y)
                .bind("z", z)
                .bind("limit", rows)
                .bind("offset", offset);
            if (!actions.isEmpty()) {
                query.bindList("actions", actionIds);
            }
            // The world name comes from the argument, since the query filters by world id and does
            // not join the world table.
            return query.map((rs, ctx) -> new Row(
                rs.getLong("logged_at_utc"),
                Objects.requireNonNullElse(rs.getString("actor"), "unknown"),
                DatabaseMapper.blockActionName(readInteger(rs, "action") == null ? 0 : readInteger(rs, "action").intValue()),
                world,
                readInteger(rs, "x"),
                readInteger(rs, "y"),
                readInteger(rs, "z"),
                normalizedBlockData(rs.getString("blockdata"), rs.getString("type_name"), readInteger(rs, "action"), readInteger(rs, "legacy_data"), rs.getString("victim_user")),
                readInteger(rs, "rolled_back"),
                SOURCE_BLOCK,
                rs.getLong("id")
            )).list();
        });

        long nowSeconds = System.currentTimeMillis() / 1000L;
        List<String> lines = new ArrayList<>();
        // Interaction mode uses its own header phrase; block mode uses the plain label.
        String heading = mode == InspectMode.INTERACTION ? Phrase.build(Phrase.INTERACTIONS_HEADER) : "CoreProtect";
        lines.add(Messages.header(heading) + " " + ComponentChat.coordinates(commandLabel, world, x, y, z, false, false));
        for (Row row : found) {
            if (matchesTypeFilters(row.typeLower(), request)) {
                lines.add(formatInspectLine(row, nowSeconds));
            }
        }
        int totalPages = (int) Math.ceil((double) count / (double) rows);
        if (totalPages > 1) {
            lines.add(Messages.separator());
            lines.add(ComponentChat.pageNavigation(commandLabel, page, totalPages));
        }
        return lines;
    }

    /**
     * Sign inspect: counts, then pages, the position's action 1 rows with text. The table prefix
     * is recovered by cutting "sign" off the name to resolve the world and join users.
     */
    private static List<String> queryInspectSign(CoreProtectDatabase database, String tableName, String commandLabel, String world, int x, int y, int z,
        String inspectedTypeLower, int page, int rowsPerPage) {
        String prefix = tableName.substring(0, tableName.length() - "sign".length());
        Integer worldId = resolveWorldId(database, prefix, world);
        if (worldId == null) {
            return List.of(formatNoData(inspectedTypeLower));
        }
        // One filter string shared by the count and the page query keeps the total and the pages
        // consistent.
        String signFilter = " s.wid = :worldId AND s.x = :x AND s.y = :y AND s.z = :z AND s.action = 1";
        StringBuilder countSql = new StringBuilder("SELECT COUNT(*) FROM ").append(tableName).append(" s WHERE").append(signFilter);
        appendSignTextFilter(countSql);
        int count = database.jdbi().withHandle(handle -> handle.createQuery(countSql.toString())
            .bind("worldId", worldId)
            .bind("x", x)
            .bind("y", y)
            .bind("z", z)
            .mapTo(int.class)
            .findOne()
            .orElse(0));
        if (count == 0) {
            return List.of(formatNoData(inspectedTypeLower));
        }
        int rows = clampRows(rowsPerPage);
        int offset = Math.max(0, (Math.max(1, page) - 1) * rows);
        if (offset >= count) {
            return List.of(Messages.prefixed(Phrase.NO_RESULTS_PAGE, "{1}"));
        }

        StringBuilder sql = new StringBuilder(
            "SELECT s.id, s.time * 1000 AS logged_at_utc, u.user AS actor, s.action, s.face, s.line_1, s.line_2, s.line_3, s.line_4, s.line_5, s.line_6, s.line_7, s.line_8, s.rolled_back FROM ")
            .append(tableName).append(" s ")
            .append("LEFT JOIN ").append(prefix).append("user u ON s.user = u.id ")
            .append("WHERE").append(signFilter);
        appendSignTextFilter(sql);
        sql.append(" ORDER BY s.time DESC, s.id DESC LIMIT :limit OFFSET :offset");
        // Coordinates come from the arguments and the text has hex colours stripped before it is
        // stored in data.
        List<Row> found = database.jdbi().withHandle(handle -> handle.createQuery(sql.toString())
            .bind("worldId", worldId)
            .bind("x", x)
            .bind("y", y)
            .bind("z", z)
            .bind("limit", rows)
            .bind("offset", offset)
            .map((rs, ctx) -> new Row(
                rs.getLong("logged_at_utc"),
                Objects.requireNonNullElse(rs.getString("actor"), "unknown"),
                "sign",
                world,
                Integer.valueOf(x),
                Integer.valueOf(y),
                Integer.valueOf(z),
                "type=sign action=" + Objects.requireNonNullElse(readInteger(rs, "action"), Integer.valueOf(0)) + " text=" + stripSignHexColors(compactSignText(rs, readInteger(rs, "face"))),
                readInteger(rs, "rolled_back"),
                SOURCE_BLOCK,
                rs.getLong("id")
            ))
            .list());

        long nowSeconds = System.currentTimeMillis() / 1000L;
        List<String> lines = new ArrayList<>();
        lines.add(Messages.header(Phrase.build(Phrase.SIGN_HEADER)) + " " + ComponentChat.coordinates(commandLabel, world, x, y, z, false, false));
        for (Row row : found) {
            lines.add(formatInspectLine(row, nowSeconds));
        }
        int totalPages = (int) Math.ceil((double) count / (double) rows);
        if (totalPages > 1) {
            lines.add(Messages.separator());
            lines.add(ComponentChat.pageNavigation(commandLabel, page, totalPages));
        }
        return lines;
    }

    /**
     * Container inspect over one y level and an x/z range from the bounds, reading every container
     * action. It returns the formatted lines and the fetched rows, which the first click uses to
     * send plugin-channel packets.
     */
    private static ContainerInspectResult queryInspectContainer(CoreProtectDatabase database, String tablePrefix, String commandLabel,
        ContainerLookupSupport.QueryBounds bounds, String inspectedTypeLower, int page, int rowsPerPage) {
        String tableName = tablePrefix + "container";
        Integer worldId = resolveWorldId(database, tablePrefix, bounds.world());
        if (worldId == null) {
            return new ContainerInspectResult(List.of(formatNoData(inspectedTypeLower)), List.of());
        }
        // The same spatial clause is used for count and page, so totals and pages match.
        String spatial = "c.wid = :worldId AND c.y = :y AND c.x BETWEEN :minX AND :maxX AND c.z BETWEEN :minZ AND :maxZ";
        String countSql = "SELECT COUNT(*) FROM " + tableName + " c WHERE " + spatial;
        int count = database.jdbi().withHandle(handle -> handle.createQuery(countSql)
            .bind("worldId", worldId)
            .bind("y", bounds.y())
            .bind("minX", bounds.minX())
            .bind("maxX", bounds.maxX())
            .bind("minZ", bounds.minZ())
            .bind("maxZ", bounds.maxZ())
            .mapTo(int.class)
            .findOne()
            .orElse(0));
        if (count == 0) {
            return new ContainerInspectResult(List.of(formatNoData(inspectedTypeLower)), List.of());
        }
        int rows = clampRows(rowsPerPage);
        int offset = Math.max(0, (Math.max(1, page) - 1) * rows);
        if (offset >= count) {
            return new ContainerInspectResult(List.of(Messages.prefixed(Phrase.NO_RESULTS_PAGE, "{1}")), List.of());
        }

        String sql = "SELECT c.id, c.time * 1000 AS logged_at_utc, u.user AS actor, c.action, c.x, c.y, c.z, cm.type AS container_type, im.type AS item_type, c.itemdata, c.amount, c.slot, c.context, c.rolled_back FROM "
            + tableName + " c LEFT JOIN " + tablePrefix + "user u ON c.user = u.id LEFT JOIN " + tablePrefix + "type_map cm ON c.container_type = cm.id LEFT JOIN "
            + tablePrefix + "type_map im ON c.type = im.id WHERE " + spatial + " ORDER BY c.time DESC, c.id DESC LIMIT :limit OFFSET :offset";
        List<Row> found = database.jdbi().withHandle(handle -> handle.createQuery(sql)
            .bind("worldId", worldId)
            .bind("y", bounds.y())
            .bind("minX", bounds.minX())
            .bind("maxX", bounds.maxX())
            .bind("minZ", bounds.minZ())
            .bind("maxZ", bounds.maxZ())
            .bind("limit", rows)
            .bind("offset", offset)
            .map((rs, ctx) -> mapInspectContainerRow(rs, bounds.world()))
            .list());

        long nowSeconds = System.currentTimeMillis() / 1000L;
        List<String> lines = new ArrayList<>();
        // The header links the bounds' minimum corner at the shared y, the same position stored in
        // the inspect session.
        lines.add(Messages.header(Phrase.build(Phrase.CONTAINER_HEADER)) + " " + ComponentChat.coordinates(commandLabel, bounds.world(), bounds.minX(), bounds.y(), bounds.minZ(), false, false));
        for (Row row : found) {
            lines.add(formatInspectLine(row, nowSeconds));
        }
        int totalPages = (int) Math.ceil((double) count / (double) rows);
        if (totalPages > 1) {
            lines.add(Messages.separator());
            lines.add(ComponentChat.pageNavigation(commandLabel, page, totalPages));
        }
        return new ContainerInspectResult(lines, found);
    }

    /**
     * Maps a container inspect row the same way as union container rows, with the world given by
     * the caller because the query does not join the world table.
     */
    private static Row mapInspectContainerRow(ResultSet rs, String world) throws SQLException {
        int actionId = readInteger(rs, "action") == null ? 0 : readInteger(rs, "action").intValue();
        String normalizedAction = actionId == 1 ? "container_add" : "container_remove";
        Integer rawAmount = readInteger(rs, "amount");
        int amount = Math.max(0, rawAmount == null ? 0 : rawAmount.intValue());
        String data = containerRowData(Objects.requireNonNullElse(rs.getString("item_type"), "unknown"), amount,
            Objects.requireNonNullElse(rs.getString("container_type"), ""), rs.getString("itemdata"));
        Integer slot = readInteger(rs, "slot");
        if (slot != null) {
            data = data + " slot=" + slot;
        }
        String context = rs.getString("context");
        if (context != null && !context.isBlank()) {
            data = data + " context=" + context.replace(' ', '_');
        }
        return new Row(
            rs.getLong("logged_at_utc"),
            Objects.requireNonNullElse(rs.getString("actor"), "unknown"),
            normalizedAction,
            world,
            readInteger(rs, "x"),
            readInteger(rs, "y"),
            readInteger(rs, "z"),
            data,
            readInteger(rs, "rolled_back"),
            SOURCE_CONTAINER,
            rs.getLong("id")
        );
    }

    /**
     * Item inspect at one exact position across all item actions; a missing action id falls back
     * to 2 and a missing amount to 1.
     */
    private static List<String> queryInspectItem(CoreProtectDatabase database, String tableName, String commandLabel, String world, int x, int y, int z,
        String inspectedTypeLower, int page, int rowsPerPage) {
        String prefix = tableName.substring(0, tableName.length() - "item".length());
        Integer worldId = resolveWorldId(database, prefix, world);
        if (worldId == null) {
            return List.of(formatNoData(inspectedTypeLower));
        }
        String countSql = "SELECT COUNT(*) FROM " + tableName + " i WHERE i.wid = :worldId AND i.x = :x AND i.y = :y AND i.z = :z";
        int count = database.jdbi().withHandle(handle -> handle.createQuery(countSql)
            .bind("worldId", worldId)
            .bind("x", x)
            .bind("y", y)
            .bind("z", z)
            .mapTo(int.class)
            .findOne()
            .orElse(0));
        if (count == 0) {
            return List.of(formatNoData(inspectedTypeLower));
        }
        int rows = clampRows(rowsPerPage);
        int offset = Math.max(0, (Math.max(1, page) - 1) * rows);
        if (offset >= count) {
            return List.of(Messages.prefixed(Phrase.NO_RESULTS_PAGE, "{1}"));
        }

        String sql = "SELECT i.id, i.time * 1000 AS logged_at_utc, u.user AS actor, im.type AS item_type, i.itemdata, i.amount, i.action, i.rolled_back FROM "
            + tableName + " i LEFT JOIN " + prefix + "user u ON i.user = u.id LEFT JOIN " + prefix + "type_map im ON i.type = im.id WHERE i.wid = :worldId AND i.x = :x AND i.y = :y AND i.z = :z ORDER BY i.time DESC, i.id DESC LIMIT :limit OFFSET :offset";
        List<Row> found = database.jdbi().withHandle(handle -> handle.createQuery(sql)
            .bind("worldId", worldId)
            .bind("x", x)
            .bind("y", y)
            .bind("z", z)
            .bind("limit", rows)
            .bind("offset", offset)
            .map((rs, ctx) -> {
                int amount = Math.max(1, readInteger(rs, "amount") == null ? 1 : readInteger(rs, "amount").intValue());
                int actionId = readInteger(rs, "action") == null ? 2 : readInteger(rs, "action").intValue();
                return new Row(
                    rs.getLong("logged_at_utc"),
                    Objects.requireNonNullElse(rs.getString("actor"), "unknown"),
                    "item",
                    world,
                    Integer.valueOf(x),
                    Integer.valueOf(y),
                    Integer.valueOf(z),
                    itemRowData(Objects.requireNonNullElse(rs.getString("item_type"), "unknown"), DatabaseMapper.itemActionName(actionId), amount, rs.getString("itemdata")),
                    readInteger(rs, "rolled_back"),
                    SOURCE_ITEM,
                    rs.getLong("id")
                );
            })
            .list());

        long nowSeconds = System.currentTimeMillis() / 1000L;
        List<String> lines = new ArrayList<>();
        lines.add(Messages.header("CoreProtect") + " " + ComponentChat.coordinates(commandLabel, world, x, y, z, false, false));
        for (Row row : found) {
            lines.add(formatInspectLine(row, nowSeconds));
        }
        int totalPages = (int) Math.ceil((double) count / (double) rows);
        if (totalPages > 1) {
            lines.add(Messages.separator());
            lines.add(ComponentChat.pageNavigation(commandLabel, page, totalPages));
        }
        return lines;
    }

    /**
     * Narrows actions to what the sender's lookup permissions allow. No a: filter means the
     * default set limited to allowed names; an explicit filter is kept only if every name passes
     * isActionAllowed. Example: no filter with allowed {block_break, chat} gives {block_break},
     * since chat is not a default.
     */
    private static LookupRequest applyLookupPermissions(PlatformSender sender, LookupRequest request) {
        LookupPermissions permissions = Permissions.lookupPermissions(sender);
        Set<String> allowed = lookupActionsOnly(Permissions.allowedLogActions(permissions));
        Set<String> requested = request.actionsLower().isEmpty() ? defaultLookupActions(allowed) : new LinkedHashSet<>(request.actionsLower());
        if (requested.isEmpty()) {
            return null;
        }
        for (String action : requested) {
            if (!isActionAllowed(action, allowed)) {
                return null;
            }
        }
        // Copies every field of the parsed request and replaces only the action set.
        return new LookupRequest(request.world(), request.origin(), request.radius(), request.radiusX(), request.radiusY(), request.radiusZ(), request.olderSeconds(), request.newerSeconds(),
            request.usersLower(), request.excludeUsersLower(), request.includeTypesLower(), request.excludeTypesLower(), requested, request.actionFilterSpecified(),
            request.messageFiltersLower(), request.countOnly(), request.page(), request.rowsPerPage(), request.worldEditSelection());
    }

    /**
     * Defaults, in order: breaks, places, interactions, kills, containers and items; chat,
     * command, session, sign and username rows appear only when asked for.
     */
    private static Set<String> defaultLookupActions(Set<String> allowed) {
        Set<String> actions = new LinkedHashSet<>();
        addIfAllowed(actions, allowed, "block_break");
        addIfAllowed(actions, allowed, "block_place");
        addIfAllowed(actions, allowed, "block_interaction");
        addIfAllowed(actions, allowed, "kill");
        addIfAllowed(actions, allowed, "container");
        addIfAllowed(actions, allowed, "item");
        return actions;
    }

    private static void addIfAllowed(Set<String> actions, Set<String> allowed, String action) {
        if (allowed.contains(action)) {
            actions.add(action);
        }
    }

    /**
     * Keeps only break and place, in that order, for block inspect clicks and block-mode pages.
     */
    private static Set<String> blockActionsOnly(Set<String> actions) {
        Set<String> filtered = new LinkedHashSet<>();
        if (actions.contains("block_break")) {
            filtered.add("block_break");
        }
        if (actions.contains("block_place")) {
            filtered.add("block_place");
        }
        return filtered;
    }

    /**
     * Keeps only action names this class can look up, in a fixed order; any other names from the
     * permission layer are dropped.
     */
    private static Set<String> lookupActionsOnly(Set<String> actions) {
        Set<String> filtered = new LinkedHashSet<>();
        if (actions.contains("block_break")) {
            filtered.add("block_break");
        }
        if (actions.contains("block_place")) {
            filtered.add("block_place");
        }
        if (actions.contains("block_interaction")) {
            filtered.add("block_interaction");
        }
        if (actions.contains("chat")) {
            filtered.add("chat");
        }
        if (actions.contains("command")) {
            filtered.add("command");
        }
        if (actions.contains("container")) {
            filtered.add("container");
        }
        if (actions.contains("container_add")) {
            filtered.add("container_add");
        }
        if (actions.contains("container_remove")) {
            filtered.add("container_remove");
        }
        if (actions.contains("item")) {
            filtered.add("item");
        }
        if (actions.contains("item_break")) {
            filtered.add("item_break");
        }
        if (actions.contains("item_buy")) {
            filtered.add("item_buy");
        }
        if (actions.contains("item_create")) {
            filtered.add("item_create");
        }
        if (actions.contains("item_destroy")) {
            filtered.add("item_destroy");
        }
        if (actions.contains("item_pickup")) {
            filtered.add("item_pickup");
        }
        if (actions.contains("item_drop")) {
            filtered.add("item_drop");
        }
        if (actions.contains("item_sell")) {
            filtered.add("item_sell");
        }
        if (actions.contains("kill")) {
            filtered.add("kill");
        }
        if (actions.contains("session")) {
            filtered.add("session");
        }
        if (actions.contains("session_login")) {
            filtered.add("session_login");
        }
        if (actions.contains("session_logout")) {
            filtered.add("session_logout");
        }
        if (actions.contains("sign")) {
            filtered.add("sign");
        }
        if (actions.contains("username")) {
            filtered.add("username");
        }
        return filtered;
    }

    /**
     * A sub-action passes when its family is allowed: container_add needs container_add or
     * container, item_sell needs item_sell or item, session_login needs session_login or session.
     */
    private static boolean isActionAllowed(String action, Set<String> allowed) {
        if (allowed.contains(action)) {
            return true;
        }
        if (("container_add".equals(action) || "container_remove".equals(action)) && allowed.contains("container")) {
            return true;
        }
        if (("item_break".equals(action) || "item_buy".equals(action) || "item_create".equals(action) || "item_destroy".equals(action)
            || "item_pickup".equals(action) || "item_drop".equals(action) || "item_sell".equals(action)) && allowed.contains("item")) {
            return true;
        }
        return ("session_login".equals(action) || "session_logout".equals(action)) && allowed.contains("session");
    }

    /**
     * Applies name-based include and exclude type filters to a single type, used for tables
     * without a type column and for inspect rows. An empty include set keeps any type; an
     * exclusion match always drops it.
     */
    private static boolean matchesTypeFilters(String typeLower, LookupRequest request) {
        String normalized = normalizeType(typeLower);
        if (!request.includeTypesLower().isEmpty()
            && request.includeTypesLower().stream().noneMatch(filter -> matchesType(normalized, filter))) {
            return false;
        }
        return request.excludeTypesLower().stream().noneMatch(filter -> matchesType(normalized, filter));
    }

    /**
     * Stored times are compared in seconds, so the millisecond window is divided by 1000 and
     * negatives are clamped: 90,500 ms gives 90. A null or blank alias leaves the column
     * unqualified.
     */
    private static void appendTimeFilter(StringBuilder sql, Map<String, Object> binds, LookupRequest request, String tableAlias) {
        LookupRequest.TimeWindow window = request.timeWindowMillis();
        String qualifier = tableAlias == null || tableAlias.isBlank() ? "" : tableAlias + ".";
        sql.append(" AND ").append(qualifier).append("time >= :from AND ").append(qualifier).append("time <= :to");
        binds.put("from", Math.max(0L, window.fromMillis() / 1000L));
        binds.put("to", Math.max(0L, window.toMillis() / 1000L));
    }

    /**
     * Maps only the three block action names to ids through DatabaseMapper; other names, including
     * kill, are skipped.
     */
    private static Set<Integer> blockActionIds(Set<String> actions) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String action : actions) {
            if ("block_break".equals(action) || "block_place".equals(action) || "block_interaction".equals(action)) {
                ids.add(DatabaseMapper.blockActionId(action));
            }
        }
        return ids;
    }

    /**
     * Maps every given name through DatabaseMapper without skipping, so callers pass only
     * container action names.
     */
    private static Set<Integer> containerActionIds(Set<String> actions) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String action : actions) {
            ids.add(DatabaseMapper.containerActionId(action));
        }
        return ids;
    }

    /**
     * Form without action, legacy data or victim, so the kill-victim branch never applies.
     */
    private static String normalizedBlockData(String blockdata, String type) {
        return normalizedBlockData(blockdata, type, null, null, null);
    }

    /**
     * Builds the type= data string for block rows. Blockdata that already has a type= token is
     * returned trimmed as is. A kill with a positive legacy id, empty blockdata and a joined
     * victim name becomes a player entry. Otherwise the type name, or unknown, is used: data
     * "facing=north" with type minecraft:stone gives "type=minecraft:stone data=facing=north".
     */
    private static String normalizedBlockData(String blockdata, String type, Integer actionId, Integer legacyData, String victimUser) {
        String data = Objects.requireNonNullElse(blockdata, "").trim();
        if (!data.isEmpty() && data.contains("type=")) {
            return data;
        }
        if (actionId != null && actionId.intValue() == 3 && legacyData != null && legacyData.intValue() > 0 && data.isEmpty()
            && victimUser != null && !victimUser.isBlank()) {
            // The victim name is Base64URL-encoded without padding so it stays one whitespace-free
            // token that rowDisplayType can decode.
            return "type=minecraft:player player=" + encodeBase64Url(victimUser);
        }
        String typeName = Objects.requireNonNullElse(type, "unknown");
        return data.isEmpty() ? "type=" + typeName : "type=" + typeName + " data=" + data;
    }

    /**
     * UTF-8 bytes, URL-safe alphabet, no padding, so the result never contains spaces.
     */
    private static String encodeBase64Url(String value) {
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * Removes each §x followed by six §-prefixed hex digits, the section-sign hex colour form;
     * "§x§f§f§0§0§0§0Hi" becomes "Hi". Text without §x is returned unchanged.
     */
    private static String stripSignHexColors(String value) {
        if (value == null || !value.contains("§x")) {
            return value;
        }
        return value.replaceAll("§x(§[a-fA-F0-9]){6}", "");
    }

    /**
     * Appends the type id include and exclude lists as placeholders that bindTypeIdFilters must
     * bind on the same query.
     */
    private static void appendTypeIdFilters(StringBuilder sql, String tableAlias, QueryFilterIds filters) {
        String qualifier = tableAlias == null || tableAlias.isBlank() ? "" : tableAlias + ".";
        if (!filters.includeTypeIds().isEmpty()) {
            sql.append(" AND ").append(qualifier).append("type IN (<includeTypes>)");
        }
        if (!filters.excludeTypeIds().isEmpty()) {
            sql.append(" AND ").append(qualifier).append("type NOT IN (<excludeTypes>)");
        }
    }

    /**
     * Binds the type id lists under the same emptiness tests as appendTypeIdFilters, so
     * placeholders and bindings match.
     */
    private static void bindTypeIdFilters(org.jdbi.v3.core.statement.Query query, QueryFilterIds filters) {
        if (!filters.includeTypeIds().isEmpty()) {
            query.bindList("includeTypes", filters.includeTypeIds());
        }
        if (!filters.excludeTypeIds().isEmpty()) {
            query.bindList("excludeTypes", filters.excludeTypeIds());
        }
    }

    /**
     * Builds item data such as "type=minecraft:apple item_action=pickup amount=2"; a null action
     * defaults to drop, and spaces in item data become underscores so the value stays one token.
     */
    private static String itemRowData(String itemType, String itemAction, int amount, String itemData) {
        String data = "type=" + Objects.requireNonNullElse(itemType, "unknown")
            + " item_action=" + Objects.requireNonNullElse(itemAction, "drop")
            + " amount=" + amount;
        if (itemData != null && !itemData.isBlank()) {
            data += " item_data=" + itemData.replace(' ', '_');
        }
        return data;
    }

    /**
     * Builds container data "type=<item> amount=<n> container=<container type>" plus item_data
     * when present; spaces in item data become underscores.
     */
    private static String containerRowData(String itemType, int amount, String containerType, String itemData) {
        String data = "type=" + Objects.requireNonNullElse(itemType, "unknown")
            + " amount=" + amount
            + " container=" + Objects.requireNonNullElse(containerType, "");
        if (itemData != null && !itemData.isBlank()) {
            data += " item_data=" + itemData.replace(' ', '_');
        }
        return data;
    }

    /**
     * Adds OR'ed case-insensitive substring tests on the unqualified message column: two filters
     * give "AND (LOWER(message) LIKE :filter0 ESCAPE '~' OR LOWER(message) LIKE :filter1 ESCAPE
     * '~')". Names restart at filter0 per call, so two selects sharing a binds map write identical
     * values.
     */
    private static void appendMessageFilters(StringBuilder sql, Map<String, Object> binds, LookupRequest request) {
        if (request.messageFiltersLower().isEmpty()) {
            return;
        }
        sql.append(" AND (");
        int index = 0;
        for (String filter : request.messageFiltersLower()) {
            if (index > 0) {
                sql.append(" OR ");
            }
            String key = "filter" + index;
            sql.append("LOWER(message) LIKE :").append(key).append(" ESCAPE '~'");
            binds.put(key, "%" + escapeLike(filter) + "%");
            index++;
        }
        sql.append(")");
    }

    /**
     * Escapes the LIKE escape character first, then the wildcards: "50%_off" becomes "50~%~_off",
     * bound as "%50~%~_off%".
     */
    private static String escapeLike(String value) {
        return Objects.requireNonNullElse(value, "").replace("~", "~~").replace("%", "~%").replace("_", "~_");
    }

    private static boolean matchesType(String typeLower, String filterLower) {
        return FabricBlockGroups.matchesType(typeLower, filterLower);
    }

    /**
     * Gives one result line, plus a coordinate line for rows that have coordinates and are not
     * chat, command, username or inventory-only. The action suffix is shown only when the user
     * gave no action filter.
     */
    private static List<String> formatLookupLines(Row row, long nowSeconds, String commandLabel, boolean actionFilterSpecified, boolean inventoryOnly) {
        TimeText time = formatTimeSince(row.loggedAtUtcMillis(), nowSeconds);
        List<String> lines = new ArrayList<>();
        lines.add(formatResultLine(row, time, inventoryOnly));
        if (usesLookupCoordinateLine(row, inventoryOnly)) {
            String action = actionFilterSpecified ? "" : lookupActionSuffix(row);
            lines.add(secondaryCoordinateLine(time.plain(), commandLabel, row, action));
        }
        return lines;
    }

    /**
     * Sign rows in inspect output put the text on its own line under the actor; all other rows
     * reuse the lookup line without inventory-only flipping.
     */
    private static String formatInspectLine(Row row, long nowSeconds) {
        TimeText time = formatTimeSince(row.loggedAtUtcMillis(), nowSeconds);
        if ("sign".equals(row.action().toLowerCase(Locale.ROOT))) {
            String text = stripSignHexColors(extractPayload(row.data(), "text="));
            return time.component() + "§f - " + actorComponent(row) + ": §f\n" + safeText(text) + "§f";
        }

        return formatResultLine(row, time, false);
    }

    /**
     * Chooses wording and a green plus or red minus per action. In inventory-only lookups
     * container_remove is shown as the positive one with selector {1}, and container_add as
     * negative.
     */
    private static String formatResultLine(Row row, TimeText time, boolean inventoryOnly) {
        String normalized = row.action().toLowerCase(Locale.ROOT);
        if ("container_add".equals(normalized) || "container_remove".equals(normalized)) {
            boolean add = inventoryOnly ? "container_remove".equals(normalized) : "container_add".equals(normalized);
            String tagColor = add ? "§a" : "§c";
            String tagSymbol = add ? "+" : "-";
            String target = typeComponent(row);
            return time.component() + " " + tagColor + tagSymbol + " " + Phrase.build(Phrase.LOOKUP_CONTAINER, actorComponent(row), "x" + extractAmount(row.data()), target + "§f", add ? "{1}" : "{2}");
        }
        // The item_action token picks the phrase, selector and sign through itemPhrase.
        if ("item".equals(normalized)) {
            String itemAction = extractToken(row.data(), "item_action");
            ItemPhrase itemPhrase = itemPhrase(itemAction, inventoryOnly);
            String tagColor = itemPhrase.positive() ? "§a" : "§c";
            String tagSymbol = itemPhrase.positive() ? "+" : "-";
            return time.component() + " " + tagColor + tagSymbol + " "
                + Phrase.build(itemPhrase.phrase(), actorComponent(row), "x" + extractAmount(row.data()), typeComponent(row) + "§f", itemPhrase.selector());
        }
        if ("chat".equals(normalized) || "command".equals(normalized)) {
            return time.component() + " §f- §x§3§1§b§0§e§8" + safeText(row.actor()) + ": §f" + safeText(row.data()) + "§f";
        }
        if ("session_login".equals(normalized) || "session_logout".equals(normalized)) {
            boolean login = "session_login".equals(normalized);
            String tagColor = login ? "§a" : "§c";
            String tagSymbol = login ? "+" : "-";
            return time.component() + " " + tagColor + tagSymbol + " §x§3§1§b§0§e§8"
                + Phrase.build(Phrase.LOOKUP_LOGIN, actorComponent(row), login ? "{1}" : "{2}");
        }
        if ("sign".equals(normalized)) {
            String text = stripSignHexColors(extractPayload(row.data(), "text="));
            return time.component() + " §f- §x§3§1§b§0§e§8" + safeText(row.actor()) + ": §f" + safeText(text) + "§f";
        }
        // A username row shows the uuid in place of the user when a uuid token exists, followed by
        // the name.
        if ("username".equals(normalized)) {
            String uuid = extractToken(row.data(), "uuid");
            String user = uuid.isBlank() ? actorComponent(row) : "§x§3§1§b§0§e§8" + safeText(uuid) + "§f";
            return time.component() + " §f- " + Phrase.build(Phrase.LOOKUP_USERNAME, user, actorComponent(row));
        }
        // Kills always use the interaction phrase with selector {2} and a red minus.
        if ("kill".equals(normalized)) {
            return time.component() + " §c- " + Phrase.build(Phrase.LOOKUP_INTERACTION, actorComponent(row), typeComponent(row) + "§f", "{2}");
        }

        // Only places are green; breaks are red and anything else, such as interactions, is white,
        // and every non-place row gets a minus.
        String tagColor = "block_place".equals(normalized) ? "§a" : "block_break".equals(normalized) ? "§c" : "§f";
        String tagSymbol = "block_place".equals(normalized) ? "+" : "-";
        if ("block_interaction".equals(normalized)) {
            return time.component() + " " + tagColor + tagSymbol + " " + Phrase.build(Phrase.LOOKUP_INTERACTION, actorComponent(row), typeComponent(row) + "§f", "{1}");
        }
        boolean place = "block_place".equals(normalized);
        return time.component() + " " + tagColor + tagSymbol + " " + Phrase.build(Phrase.LOOKUP_BLOCK, actorComponent(row), typeComponent(row) + "§f", place ? "{1}" : "{2}");
    }

    /**
     * Maps an item action name to phrase, selector and whether it counts as a gain; null is
     * treated as drop. Inventory-only lookups fold everything into the container phrase: pickup,
     * withdraw, create and buy are gains with {1}, the rest losses with {2}. Unknown names fall to
     * the default item phrase with {2}.
     */
    private static ItemPhrase itemPhrase(String itemAction, boolean inventoryOnly) {
        if (inventoryOnly) {
            return switch (Objects.requireNonNullElse(itemAction, "drop")) {
                case "pickup", "withdraw", "create", "buy" -> new ItemPhrase(Phrase.LOOKUP_CONTAINER, "{1}", true);
                default -> new ItemPhrase(Phrase.LOOKUP_CONTAINER, "{2}", false);
            };
        }
        return switch (Objects.requireNonNullElse(itemAction, "drop")) {
            case "pickup" -> new ItemPhrase(Phrase.LOOKUP_ITEM, "{1}", true);
            case "withdraw" -> new ItemPhrase(Phrase.LOOKUP_STORAGE, "{2}", true);
            case "deposit" -> new ItemPhrase(Phrase.LOOKUP_STORAGE, "{1}", false);
            case "throw" -> new ItemPhrase(Phrase.LOOKUP_PROJECTILE, "{1}", false);
            case "shoot" -> new ItemPhrase(Phrase.LOOKUP_PROJECTILE, "{2}", false);
            case "create", "buy" -> new ItemPhrase(Phrase.LOOKUP_CONTAINER, "{1}", true);
            case "break", "destroy", "sell" -> new ItemPhrase(Phrase.LOOKUP_CONTAINER, "{2}", false);
            default -> new ItemPhrase(Phrase.LOOKUP_ITEM, "{2}", false);
        };
    }

    /**
     * The type shown in the line, struck through when rolled back, with a hover holding the row
     * details.
     */
    private static String typeComponent(Row row) {
        String display = "§x§3§1§b§0§e§8" + rollbackFormat(row) + safeText(rowDisplayType(row));
        return ComponentChat.popup(display, detailsTooltip(row));
    }

    /**
     * For a killed player the Base64URL player token is decoded to the name; if decoding fails or
     * is blank, the plain type without namespace is shown.
     */
    private static String rowDisplayType(Row row) {
        if (row != null && "kill".equals(row.action()) && "minecraft:player".equals(normalizeType(row.typeLower()))) {
            String player = decodeBase64Url(extractRawToken(row.data(), "player"));
            if (player != null && !player.isBlank()) {
                return player;
            }
        }
        return displayType(row == null ? "" : row.typeLower());
    }

    /**
     * The rollback code is repeated after the §f reset, because a colour code clears earlier
     * formatting in Minecraft chat.
     */
    private static String actorComponent(Row row) {
        String rb = rollbackFormat(row);
        return "§x§3§1§b§0§e§8" + rb + safeText(row.actor()) + "§f" + rb;
    }

    /**
     * Non-zero rolled_back gives the strikethrough code §m; null or zero gives nothing.
     */
    private static String rollbackFormat(Row row) {
        Integer rolledBack = row.rolledBack();
        return (rolledBack == null || rolledBack.intValue() == 0) ? "" : "§m";
    }

    /**
     * Builds hover lines from the data tokens. Item data that decodes as JSON is reflowed and cut
     * to 600 characters; undecodable item data and the data token are cut to 240. Underscores in
     * context are turned back into spaces.
     */
    private static String detailsTooltip(Row row) {
        List<String> details = new ArrayList<>();
        String type = extractType(row.data());
        if (!type.isBlank()) {
            details.add("§7Type: §f" + safeText(type));
        }
        String container = extractRawToken(row.data(), "container");
        if (!container.isBlank()) {
            details.add("§7Container: §f" + safeText(displayType(container)));
        }
        String slot = extractRawToken(row.data(), "slot");
        if (!slot.isBlank()) {
            details.add("§7Slot: §f" + safeText(slot));
        }
        String context = extractRawToken(row.data(), "context");
        if (!context.isBlank()) {
            details.add("§7Context: §f" + safeText(context.replace('_', ' ')));
        }
        String itemData = extractRawToken(row.data(), "item_data");
        String decodedItemData = decodeItemData(itemData);
        if (decodedItemData != null && !decodedItemData.isBlank()) {
            details.add("§7Item data: §f" + safeText(limitHoverText(formatJsonForHover(decodedItemData), 600)));
        }
        else if (!itemData.isBlank()) {
            details.add("§7Item data: §f" + safeText(limitHoverText(itemData, 240)));
        }
        String blockData = extractRawToken(row.data(), "data");
        if (!blockData.isBlank()) {
            details.add("§7Data: §f" + safeText(limitHoverText(blockData, 240)));
        }
        if (row.rolledBack() != null && row.rolledBack().intValue() != 0) {
            details.add("§7Rolled back: §fyes");
        }
        return String.join("\n", details);
    }

    /**
     * Chat, command and username rows never get a coordinate line, inventory-only item and
     * container rows skip it, and any other row needs all three coordinates.
     */
    private static boolean usesLookupCoordinateLine(Row row, boolean inventoryOnly) {
        String action = row.action().toLowerCase(Locale.ROOT);
        if ("chat".equals(action) || "command".equals(action) || "username".equals(action)) {
            return false;
        }
        if (inventoryOnly && ("item".equals(action) || "container_add".equals(action) || "container_remove".equals(action))) {
            return false;
        }
        return row.x() != null && row.y() != null && row.z() != null;
    }

    /**
     * Lookups whose rows lack coordinate lines get a separator before navigation, so the last
     * result line and the page links stay apart.
     */
    private static boolean usesPaginationSeparator(Set<String> actions, boolean inventoryOnly) {
        return inventoryOnly
            || actions.contains("chat")
            || actions.contains("command")
            || actions.contains("username");
    }

    /**
     * True only when both container and item are asked for and every name is an inventory action:
     * {container, item, item_pickup} is true; {container, item, chat} and {container} are false.
     */
    private static boolean isInventoryOnlyLookup(Set<String> actions) {
        if (actions == null || actions.isEmpty()) {
            return false;
        }
        if (!actions.contains("container") || !actions.contains("item")) {
            return false;
        }
        for (String action : actions) {
            if (!isInventoryAction(action)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isInventoryAction(String action) {
        return "container".equals(action)
            || "container_add".equals(action)
            || "container_remove".equals(action)
            || "item".equals(action)
            || "item_break".equals(action)
            || "item_buy".equals(action)
            || "item_create".equals(action)
            || "item_destroy".equals(action)
            || "item_drop".equals(action)
            || "item_pickup".equals(action)
            || "item_sell".equals(action);
    }

    /**
     * Clamps to at least 1 and at most 100 for players or a null sender, 1000 for others: 0 gives
     * 1 and a player's 500 gives 100.
     */
    private static int clampRowsForSender(int rows, PlatformSender sender) {
        int maxRows = sender == null || sender.isPlayer() ? MAX_PLAYER_ROWS : MAX_CONSOLE_ROWS;
        return Math.min(maxRows, Math.max(1, rows));
    }

    /**
     * Inspect paths clamp only to 1..1000, since stored page sizes were already clamped for the
     * sender when typed.
     */
    private static int clampRows(int rows) {
        return Math.min(MAX_CONSOLE_ROWS, Math.max(1, rows));
    }

    /**
     * Names the a: filter that would show only this row's kind; rows outside these kinds get no
     * suffix.
     */
    private static String lookupActionSuffix(Row row) {
        String action = row.action().toLowerCase(Locale.ROOT);
        if ("item".equals(action)) {
            return "a:item";
        }
        if ("container_add".equals(action) || "container_remove".equals(action)) {
            return "a:container";
        }
        if ("block_interaction".equals(action)) {
            return "a:click";
        }
        if ("kill".equals(action)) {
            return "a:kill";
        }
        if ("block_place".equals(action) || "block_break".equals(action)) {
            return "a:block";
        }
        return "";
    }

    /**
     * Second line under a lookup result: padding, a caret and the world-showing italic
     * coordinates, then the action suffix in italics when one is given.
     */
    private static String secondaryCoordinateLine(String plainTime, String commandLabel, Row row, String actionSuffix) {
        StringBuilder line = new StringBuilder("§f")
            .append(lookupLinePadding(plainTime))
            .append("§7")
            .append("^ ")
            .append(locationComponent(commandLabel, row, true, true));
        if (actionSuffix != null && !actionSuffix.isBlank()) {
            line.append("§7")
                .append("§o")
                .append(" (")
                .append(actionSuffix)
                .append(")");
        }
        return line.toString();
    }

    /**
     * Padding grows with the number of digits in the plain time text: 3 digits give 50 + 18 = 68,
     * divisible by 4, so 17 spaces; 4 digits give 74, so 10 + 24 / 4 = 16; 2 digits give 62, so
     * 13.
     */
    private static String lookupLinePadding(String plainTime) {
        int digits = Objects.requireNonNullElse(plainTime, "").replaceAll("[^0-9]", "").length();
        int timeLength = 50 + (digits * 6);
        int spaces = timeLength % 4 == 0 ? timeLength / 4 : 10 + Math.max(0, (timeLength - 50) / 4);
        return " ".repeat(Math.max(1, spaces));
    }

    /**
     * Returns an empty string for a row missing any coordinate, so callers can append it
     * unconditionally.
     */
    private static String locationComponent(String commandLabel, Row row, boolean displayWorld, boolean italic) {
        if (row.x() == null || row.y() == null || row.z() == null) {
            return "";
        }
        return ComponentChat.coordinates(commandLabel, row.world(), row.x(), row.y(), row.z(), displayWorld, italic);
    }

    /**
     * A blank type, air or cave air gets the location form of the message; any other type is named
     * in italics.
     */
    private static String formatNoData(String inspectedTypeLower) {
        String type = displayType(inspectedTypeLower);
        if (type.isBlank() || type.equals("air") || type.equals("cave air")) {
            return Messages.prefixed(Phrase.NO_DATA_LOCATION, "{1}");
        }
        return Messages.prefixed(Phrase.NO_DATA, "§o" + type + "§f");
    }

    /**
     * Groups digits by the JVM's default locale (12345 gives 12,345 in English) and picks the
     * singular selector only for exactly 1.
     */
    private static String formatRowsFound(int rows) {
        return Phrase.build(Phrase.LOOKUP_ROWS_FOUND, String.format("%,d", rows), rows == 1 ? "{1}" : "{2}");
    }

    /**
     * Age as minutes under an hour, hours under a day, then days, with two decimals: 90 seconds
     * gives 1.50 minutes, 7200 seconds 2.00 hours, 172800 seconds 2.00 days. A future time counts
     * as zero. The hover shows the absolute time in the JVM default time zone.
     */
    private static TimeText formatTimeSince(long epochMillis, long nowSeconds) {
        double seconds = Math.max(0.0, nowSeconds - (epochMillis / 1000.0));
        double minutes = seconds / 60.0;
        DecimalFormat df = new DecimalFormat("0.00");
        String plain;
        if (minutes < 60.0) {
            plain = Phrase.build(Phrase.LOOKUP_TIME, df.format(minutes) + Phrase.build(Phrase.TIME_UNITS, "{1}"));
        }
        else {
            double hours = minutes / 60.0;
            if (hours < 24.0) {
                plain = Phrase.build(Phrase.LOOKUP_TIME, df.format(hours) + Phrase.build(Phrase.TIME_UNITS, "{2}"));
            }
            else {
                plain = Phrase.build(Phrase.LOOKUP_TIME, df.format(hours / 24.0) + Phrase.build(Phrase.TIME_UNITS, "{3}"));
            }
        }
        String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(new Date(epochMillis));
        return new TimeText(ComponentChat.popup("§7" + plain, "§7" + timestamp), plain);
    }

    /**
     * Returns the value of the first type= token, or unknown when there is none.
     */
    private static String extractType(String data) {
        if (data == null || data.isBlank()) {
            return "unknown";
        }
        for (String part : data.split("\\s+")) {
            if (part.startsWith("type=")) {
                return part.substring("type=".length());
            }
        }
        return "unknown";
    }

    /**
     * Returns the first key= token's value trimmed and lowercased, or an empty string; values
     * never contain spaces because they are split on whitespace.
     */
    private static String extractToken(String data, String key) {
        if (data == null || data.isBlank() || key == null || key.isBlank()) {
            return "";
        }
        String prefix = key + "=";
        for (String part : data.split("\\s+")) {
            if (part.startsWith(prefix)) {
                return part.substring(prefix.length()).trim().toLowerCase(Locale.ROOT);
            }
        }
        return "";
    }

    /**
     * Same as extractToken but keeps the value's case, needed for Base64URL names, item data and
     * context.
     */
    private static String extractRawToken(String data, String key) {
        if (data == null || data.isBlank() || key == null || key.isBlank()) {
            return "";
        }
        String prefix = key + "=";
        for (String part : data.split("\\s+")) {
            if (part.startsWith(prefix)) {
                return part.substring(prefix.length()).trim();
            }
        }
        return "";
    }

    /**
     * Returns everything after the first occurrence of the prefix, spaces included, for the sign
     * text that ends each sign data string.
     */
    private static String extractPayload(String data, String prefix) {
        if (data == null || data.isBlank() || prefix == null || prefix.isBlank()) {
            return "";
        }
        int index = data.indexOf(prefix);
        if (index < 0) {
            return "";
        }
        return data.substring(index + prefix.length()).trim();
    }

    /**
     * Reads the amount token, keeping digits only, with 1 as the floor: "3" gives 3, "0" gives 1,
     * and a missing or digitless value gives 1.
     */
    private static int extractAmount(String data) {
        String amount = extractToken(data, "amount");
        if (amount.isBlank()) {
            return 1;
        }
        try {
            return Math.max(1, Integer.parseInt(amount.replaceAll("[^0-9]", "")));
        }
        catch (NumberFormatException ignored) {
            return 1;
        }
    }

    /**
     * Lowercases and drops a namespace: "minecraft:oak_log" gives "oak_log", while "minecraft:"
     * stays whole because nothing follows the colon.
     */
    private static String displayType(String type) {
        String normalized = normalizeType(type);
        int colon = normalized.indexOf(':');
        if (colon >= 0 && colon + 1 < normalized.length()) {
            normalized = normalized.substring(colon + 1);
        }
        return normalized;
    }

    /**
     * Escapes component tags in user-controlled text so names and messages cannot inject chat
     * markup; null becomes empty.
     */
    private static String safeText(String text) {
        return ComponentChat.escapeComponentTags(Objects.requireNonNullElse(text, ""));
    }

    /**
     * Returns null for blank or invalid Base64URL input instead of throwing.
     */
    private static String decodeBase64Url(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        try {
            return new String(java.util.Base64.getUrlDecoder().decode(value), java.nio.charset.StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Recognises three forms: a json64: prefix with Base64URL JSON, a json: prefix with raw JSON,
     * and bare text starting with a brace or bracket. Anything else, or undecodable Base64, gives
     * null, so the tooltip falls back to the raw value.
     */
    private static String decodeItemData(String itemData) {
        if (itemData == null || itemData.isBlank()) {
            return null;
        }
        String value = itemData.trim();
        if (value.startsWith("json64:")) {
            try {
                byte[] decoded = java.util.Base64.getUrlDecoder().decode(value.substring("json64:".length()));
                return new String(decoded, java.nio.charset.StandardCharsets.UTF_8);
            }
            catch (IllegalArgumentException ignored) {
                return null;
            }
        }
        if (value.startsWith("json:")) {
            return value.substring("json:".length());
        }
        if (value.startsWith("{") || value.startsWith("[")) {
            return value;
        }
        return null;
    }

    /**
     * Inserts line breaks after commas between quoted keys, before nested objects and after
     * closing objects so long JSON wraps in the hover.
     */
    private static String formatJsonForHover(String json) {
        return Objects.requireNonNullElse(json, "")
            .replace("\",\"", "\",\n\"")
            .replace(":{", ":\n{")
            .replace("},", "},\n");
    }

    /**
     * Cuts to maxLength including the three-dot marker: 700 characters at limit 600 become 597
     * plus "...".
     */
    private static String limitHoverText(String value, int maxLength) {
        String text = Objects.requireNonNullElse(value, "");
        if (text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    /**
     * Null-safe trim and lowercase used before every type comparison.
     */
    private static String normalizeType(String type) {
        return Objects.requireNonNullElse(type, "").trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Reads any numeric column type as Integer, narrowing longs with intValue; null and
     * non-numeric values give null.
     */
    private static Integer readInteger(ResultSet rs, String column) throws SQLException {
        Object value = rs.getObject(column);
        if (value == null) {
            return null;
        }
        if (value instanceof Number number) {
            return Integer.valueOf(number.intValue());
        }
        return null;
    }

    private static String compactSignText(ResultSet rs, Integer face) throws SQLException {
        boolean front = face == null || face.intValue() == 0;
        StringBuilder builder = new StringBuilder();
        int start = front ? 1 : 5;
        int end = front ? 4 : 8;
        for (int line = start; line <= end; line++) {
            String value = Objects.requireNonNullElse(rs.getString("line_" + line), "").trim();
            if (!value.isEmpty()) {
                if (!value.endsWith(" ")) {
                    value = value + " ";
                }
                builder.append(value.replace('\n', ' '));
            }
        }
        return builder.toString().trim();
    }

    /**
     * Turns a #container lookup into a container-only lookup at the sender's remembered container,
     * keeping time, user, type and message filters and paging. Returns null after messaging when
     * nothing is remembered.
     */
    private static LookupRequest prepareContainerLookup(CoreProtectRuntime runtime, PlatformSender sender, LookupRequest request) {
        if (!request.usersLower().contains("#container")) {
            return request;
        }
        ContainerLookupSupport.Context context = ContainerLookupSupport.resolve(runtime, sender.identity());
        if (context == null) {
            sender.sendMessage(Messages.prefixed(Phrase.INVALID_CONTAINER));
            return null;
        }

        Set<String> actions = new LinkedHashSet<>();
        actions.add("container");
        // "#container" names the place, not a user; left in, it would match no user and no row.
        Set<String> users = new LinkedHashSet<>(request.usersLower());
        users.remove("#container");
        PlatformLocation origin = context.location();
        // Radius 0, radiusX 0, radiusY null and radiusZ 0 make the area filter x = origin x and z
        // = origin z with no y bound; the action filter counts as specified, so no action suffix
        // is shown.
        return new LookupRequest(
            origin.worldName(),
            origin,
            0,
            0,
            null,
            0,
            request.olderSeconds(),
            request.newerSeconds(),
            users,
            request.excludeUsersLower(),
            request.includeTypesLower(),
            request.excludeTypesLower(),
            actions,
            true,
            request.messageFiltersLower(),
            request.countOnly(),
            request.page(),
            request.rowsPerPage(),
            null
        );
    }

    /**
     * Replaces each user name with the exact name of a matching online player, leaving #-tags and
     * offline names untouched; the server being unavailable leaves the request unchanged.
     */
    private static LookupRequest resolveOnlineUserNames(LookupRequest request) {
        CoreProtect plugin = CoreProtect.getInstance();
        MinecraftServer server = plugin == null ? null : plugin.server();
        if (server == null) {
            return request;
        }
        Set<String> resolved = new LinkedHashSet<>();
        for (String user : request.usersLower()) {
            if (user.startsWith("#")) {
                resolved.add(user);
                continue;
            }
            class_3222 player = findOnlinePlayerByName(server, user);
            String playerName = player == null ? null : GameProfiles.name(player.method_7334());
            resolved.add(playerName == null ? user : playerName);
        }
        // The same request object is returned when nothing changed, avoiding a needless copy.
        if (resolved.equals(request.usersLower())) {
            return request;
        }
        return new LookupRequest(request.world(), request.origin(), request.radius(), request.radiusX(), request.radiusY(), request.radiusZ(),
            request.olderSeconds(), request.newerSeconds(), resolved, request.excludeUsersLower(), request.includeTypesLower(),
            request.excludeTypesLower(), request.actionsLower(), request.actionFilterSpecified(), request.messageFiltersLower(),
            request.countOnly(), request.page(), request.rowsPerPage(), request.worldEditSelection());
    }

    /**
     * Checks in one database handle that every included user and every excluded one exists.
     * Included #global and #container are skipped; among excluded names #hopper is accepted,
     * #global is reported, others must exist. The first failing name is returned inside the
     * not-found phrase; null means all passed.
     */
    private static String validateLookupUsers(CoreProtectDatabase database, String tablePrefix, LookupRequest request) {
        if (database == null || request == null) {
            return null;
        }
        String missing = database.jdbi().withHandle(handle -> {
            for (String user : request.usersLower()) {
                String normalized = user.toLowerCase(Locale.ROOT);
                if (normalized.equals("#global") || normalized.equals("#container")) {
                    continue;
                }
                if (!lookupPlayerExists(handle, tablePrefix, user)) {
                    return user;
                }
            }
            for (String user : request.excludeUsersLower()) {
                String normalized = user.toLowerCase(Locale.ROOT);
                if (normalized.equals("#hopper") || (!normalized.equals("#global") && lookupPlayerExists(handle, tablePrefix, user))) {
                    continue;
                }
                return user;
            }
            return null;
        });
        return missing == null ? null : Phrase.build(Phrase.USER_NOT_FOUND, missing);
    }

    /**
     * Delegates to UserIdentityResolver so both user lists are checked the same way.
     */
    private static boolean lookupPlayerExists(org.jdbi.v3.core.Handle handle, String tablePrefix, String user) {
        return UserIdentityResolver.playerExists(handle, tablePrefix, user);
    }

    /**
     * Sends the optional plugin-channel packet for one lookup row. Rows without a world or
     * coordinates, or whose world has no id, send nothing. Chat, command, session, sign and
     * username rows use dedicated senders; the rest go through pluginChannelPayload.
     */
    private static void emitPluginChannelLookup(PlatformSender sender, Row row, long nowSeconds, CoreProtectDatabase database, String tablePrefix, boolean inventoryOnly) {
        if (row.world() == null || row.x() == null || row.y() == null || row.z() == null) {
            return;
        }
        Integer worldId = resolveWorldId(database, tablePrefix, row.world());
        if (worldId == null) {
            return;
        }
        // Age in whole seconds, never negative.
        long timeAgo = Math.max(0L, nowSeconds - (row.loggedAtUtcMillis() / 1000L));
        String action = row.action().toLowerCase(Locale.ROOT);
        try {
            if ("chat".equals(action) || "command".equals(action)) {
                PluginChannelNetworking.sendMessageData(sender, timeAgo, row.actor(), row.data(), false, row.x(), row.y(), row.z(), worldId.intValue());
                return;
            }
            if ("session_login".equals(action) || "session_logout".equals(action)) {
                String selector = "session_login".equals(action) ? "{1}" : "{2}";
                PluginChannelNetworking.sendInfoData(sender, timeAgo, Phrase.LOOKUP_LOGIN, selector, row.actor(), -1, row.x(), row.y(), row.z(), worldId.intValue());
                return;
            }
            if ("sign".equals(action)) {
                String text = extractPayload(row.data(), "text=");
                PluginChannelNetworking.sendMessageData(sender, timeAgo, row.actor(), text, true, row.x(), row.y(), row.z(), worldId.intValue());
                return;
            }
            if ("username".equals(action)) {
                String uuid = extractToken(row.data(), "uuid");
                String username = row.actor();
                PluginChannelNetworking.sendUsernameData(sender, timeAgo, uuid.isBlank() ? username : uuid, username);
                return;
            }

            // A null payload means the action has no packet form, so nothing is sent.
            PluginChannelPayload payload = pluginChannelPayload(row, inventoryOnly);
            if (payload == null) {
                return;
            }
            PluginChannelNetworking.sendData(sender, timeAgo, payload.phrase(), payload.selector(), row.actor(), payload.target(), payload.amount(),
                row.x(), row.y(), row.z(), worldId.intValue(), rollbackFormat(row), payload.container(), payload.added());
        }
        catch (java.io.IOException ignored) {
            // Optional CoreProtect plugin-channel clients also receive the normal chat result.
        }
    }

    /**
     * Inspect packet for one container row, always flagged as a container row; the world id comes
     * from the caller, resolved once per click.
     */
    private static void emitPluginChannelInspect(PlatformSender sender, Row row, long nowSeconds, int worldId) {
        if (row.x() == null || row.y() == null || row.z() == null) {
            return;
        }
        long timeAgo = Math.max(0L, nowSeconds - (row.loggedAtUtcMillis() / 1000L));
        PluginChannelPayload payload = pluginChannelPayload(row, false);
        if (payload == null) {
            return;
        }
        try {
            PluginChannelNetworking.sendData(sender, timeAgo, payload.phrase(), payload.selector(), row.actor(), payload.target(), payload.amount(),
                row.x(), row.y(), row.z(), worldId, rollbackFormat(row), true, payload.added());
        }
        catch (java.io.IOException ignored) {
            // Optional CoreProtect plugin-channel clients also receive the normal chat result.
        }
    }

    /**
     * Builds the packet fields. Containers flip add and remove in inventory-only lookups as on
     * screen; items use itemPhrase; kills and interactions send amount -1; places send 1 and
     * breaks -1. Any other action yields null.
     */
    private static PluginChannelPayload pluginChannelPayload(Row row, boolean inventoryOnly) {
        String action = row.action().toLowerCase(Locale.ROOT);
        String target = displayType(row.typeLower());
        int amount = Math.max(1, extractAmount(row.data()));
        if ("container_add".equals(action) || "container_remove".equals(action)) {
            boolean add = inventoryOnly ? "container_remove".equals(action) : "container_add".equals(action);
            return new PluginChannelPayload(Phrase.LOOKUP_CONTAINER, add ? "{1}" : "{2}", target, amount, true, add);
        }
        if ("item".equals(action)) {
            ItemPhrase itemPhrase = itemPhrase(extractToken(row.data(), "item_action"), inventoryOnly);
            return new PluginChannelPayload(itemPhrase.phrase(), itemPhrase.selector(), target, amount,
                inventoryOnly || itemPhrase.phrase() == Phrase.LOOKUP_CONTAINER, itemPhrase.positive());
        }
        if ("kill".equals(action)) {
            return new PluginChannelPayload(Phrase.LOOKUP_INTERACTION, "{2}", target, -1, false, false);
        }
        if ("block_interaction".equals(action)) {
            return new PluginChannelPayload(Phrase.LOOKUP_INTERACTION, "{1}", target, -1, false, false);
        }
        if ("block_place".equals(action) || "block_break".equals(action)) {
            boolean place = "block_place".equals(action);
            return new PluginChannelPayload(Phrase.LOOKUP_BLOCK, place ? "{1}" : "{2}", target, place ? 1 : -1, false, place);
        }
        return null;
    }

    /**
     * Fields of one plugin-channel data packet; container marks container-style rows and added
     * marks gains.
     */
    private record PluginChannelPayload(Phrase phrase, String selector, String target, int amount, boolean container, boolean added) {
    }

    /**
     * Tries method_14566 with the name as given, then scans method_14571 for a case-insensitive
     * match on the GameProfiles name of method_7334; null when there is no match or no name.
     */
    private static class_3222 findOnlinePlayerByName(MinecraftServer server, String name) {
        if (server == null || name == null || name.isBlank()) {
            return null;
        }
        class_3222 exact = server.method_3760().method_14566(name);
        if (exact != null) {
            return exact;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            String playerName = GameProfiles.name(player.method_7334());
            if (playerName != null && playerName.equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Null when the runtime is unavailable; execute checks for null before saving.
     */
    private static LookupSessionStore lookupSessions() {
        CoreProtectRuntime runtime = runtime();
        return runtime == null ? null : runtime.lookupSessions();
    }

    /**
     * Runs the task on the common pool with the consumer paused. Exceptions are reported and
     * logged, not rethrown. The finally block always releases the pause and the throttle slot
     * claimed by the caller.
     */
    private static void runInspectLookupAsync(PlatformSender sender, Runnable task) {
        CompletableFuture.runAsync(() -> {
            pauseConsumerForLookup();
            try {
                task.run();
            } catch (Exception e) {
                ErrorReporter.report(e, false);
                CoreProtect.LOGGER.error("Inspect lookup failed.", e);
            } finally {
                resumeConsumerAfterLookup();
                CommandThrottle.finishLookup(sender);
            }
        });
    }

    /**
     * Lock guarding the two fields below across lookup, inspect and other threads.
     */
    private static final Object PAUSE_LOCK = new Object();
    /**
     * Number of pauses currently held; only changed under PAUSE_LOCK.
     */
    private static int activePauses;
    /**
     * Consumer pause state saved by the first active pause and restored by the last.
     */
    private static boolean pausedBeforeLookups;

    /**
     * The first running lookup, API lookup or rollback read saves the pause state and pauses the
     * consumer; the last one to finish restores the saved state.
     */
    public static void pauseConsumerForLookup() {
        synchronized (PAUSE_LOCK) {
            // Post-increment sees 0 only for the first holder: with two overlapping lookups, the
            // first saves false and pauses, the second just raises the count to 2.
            if (activePauses++ == 0) {
                pausedBeforeLookups = Consumer.isPaused();
                Consumer.setPaused(true);
            }
        }
    }

    public static void resumeConsumerAfterLookup() {
        synchronized (PAUSE_LOCK) {
            // Pre-decrement reaches 0 only for the last holder, which restores the saved state;
            // every call must follow a matching pause, or the count goes negative and never
            // restores.
            if (--activePauses == 0) {
                Consumer.setPaused(pausedBeforeLookups);
            }
        }
    }

    /**
     * Null when the plugin instance is missing; callers treat null as not ready.
     */
    private static CoreProtectRuntime runtime() {
        CoreProtect plugin = CoreProtect.getInstance();
        return plugin == null ? null : plugin.runtime();
    }

    /**
     * Public access to the union lookup for callers outside this class, returning rows without
     * source order and row id. It neither throttles nor pauses the consumer.
     */
    public static List<LookupRow> queryLookupRows(CoreProtectDatabase database, String tablePrefix, LookupRequest request,
        long offset, int limit) {
        List<Row> rows = queryRows(database, tablePrefix, request, offset, limit);
        List<LookupRow> out = new ArrayList<>(rows.size());
        for (Row row : rows) {
            out.add(LookupRow.from(row));
        }
        return out;
    }

    /**
     * Rows of one table (block, container, item or sign) for rollback and restore, newest first,
     * with every column as stored plus world_name, user_name and, where the table has a type,
     * type_name. Only the given actions with the given rolled_back value are read, so rows already
     * in the target state are left out.
     */
    public static List<Map<String, Object>> queryRollbackRows(CoreProtectDatabase database, String tablePrefix, LookupRequest request,
        String table, Set<Integer> actions, int rolledBack) {
        // Only the sign table lacks a type column, so only signs skip the type join and the type
        // id filters.
        boolean typed = !"sign".equals(table);
        QueryFilterIds filters = database.jdbi().withHandle(handle -> QueryFilterIds.resolve(handle, tablePrefix, request.world(),
            request.usersLower(), request.excludeUsersLower(), request.includeTypesLower(), request.excludeTypesLower()));
        // Sign rows have no type column, so type filters keep or drop them as a whole, as in the
        // lookup union.
        if (actions.isEmpty() || filters.worldUnsatisfiable() || filters.usersUnsatisfiable()
            || (typed ? filters.includeTypesUnsatisfiable() : !matchesTypeFilters("sign", request))) {
            return List.of();
        }
        // Reads every stored column with t.*, plus the joined world, user and, for typed tables,
        // type names.
        StringBuilder sql = new StringBuilder("SELECT t.*, w.world AS world_name, u.user AS user_name")
            .append(typed ? ", m.type AS type_name" : "").append(" FROM ").append(tablePrefix).append(table).append(" t ")
            .append("LEFT JOIN ").append(tablePrefix).append("user u ON t.user = u.id ")
            .append("LEFT JOIN ").append(tablePrefix).append("world w ON t.wid = w.id ")
            .append(typed ? "LEFT JOIN " + tablePrefix + "type_map m ON t.type = m.id " : "")
            .append("WHERE 1=1");
        Map<String, Object> binds = new HashMap<>();
        appendLookupIdFilters(sql, binds, request, filters, "t");
        if (typed) {
            appendTypeIdFilters(sql, "t", filters);
        }
        // No LIMIT, so every matching row is returned, newest first.
        sql.append(" AND t.action IN (<actions>) AND t.rolled_back = :rolledBack ORDER BY t.time DESC, t.id DESC");
        return database.jdbi().withHandle(handle -> {
            org.jdbi.v3.core.statement.Query query = handle.createQuery(sql.toString());
            bindLookupFilters(query, binds, filters);
            if (typed) {
                bindTypeIdFilters(query, filters);
            }
            // mapToMap returns one column-name map per row, including the stored columns and the
            // joined names.
            return query.bindList("actions", actions).bind("rolledBack", rolledBack).mapToMap().list();
        });
    }

    /**
     * Public row shape for queryLookupRows; it carries the same parsed data string as the private
     * Row.
     */
    public record LookupRow(
        long loggedAtUtcMillis,
        String actor,
        String action,
        String world,
        Integer x,
        Integer y,
        Integer z,
        String data,
        Integer rolledBack
    ) {
        /**
         * Same type parsing the formatters use, for callers outside this class.
         */
        public String typeLower() {
            return extractType(data).toLowerCase(Locale.ROOT);
        }

        /**
         * Copies all fields except source order and row id.
         */
        private static LookupRow from(Row row) {
            return new LookupRow(
                row.loggedAtUtcMillis(),
                row.actor(),
                row.action(),
                row.world(),
                row.x(),
                row.y(),
                row.z(),
                row.data(),
                row.rolledBack()
            );
        }
    }

    /**
     * One result row in display-ready form: time in milliseconds, action name, position, key=value
     * data, rollback flag, plus source order and row id for stable ordering.
     */
    private record Row(
        long loggedAtUtcMillis,
        String actor,
        String action,
        String world,
        Integer x,
        Integer y,
        Integer z,
        String data,
        Integer rolledBack,
        int sourceOrder,
        long rowId
    ) {
        /**
         * Shorthand for rows outside the union, defaulting source order to SOURCE_BLOCK and row id
         * to 0.
         */
        private Row(long loggedAtUtcMillis, String actor, String action, String world, Integer x, Integer y, Integer z, String data, Integer rolledBack) {
            this(loggedAtUtcMillis, actor, action, world, x, y, z, data, rolledBack, SOURCE_BLOCK, 0L);
        }

        /**
         * Reads the type from the data string, giving unknown when no type token exists.
         */
        String typeLower() {
            return extractType(data).toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Age text as a hover component plus the plain text that lookupLinePadding measures.
     */
    private record TimeText(String component, String plain) {}

    /**
     * Phrase, selector and gain flag chosen for one item action.
     */
    private record ItemPhrase(Phrase phrase, String selector, boolean positive) {}

    /**
     * Lines to send plus the fetched rows, so the first container click can also send packets.
     */
    private record ContainerInspectResult(List<String> lines, List<Row> rows) {}
}
