/*
 * Records entity actions for the logging runtime: deaths and kills, placements and removals of the
 * entities bound as stand (class_1531), frame (class_1533), class_1534 and crystal (class_1511),
 * item exchanges with frames, stands and class_7298 entities, and inspect-mode clicks on them. The
 * Fabric callbacks set up in register() either log at once through runtime.log and
 * FabricContainerEvents, or store a before-state in one of three static pending lists. At the end
 * of every server tick the flush methods compare those snapshots with the world, log what changed
 * and clear the lists. Actors are player names from FabricEventSupport.actor or "#"-prefixed cause
 * tokens, and entity details are written as space-separated key=value data.
 */
package net.coreprotect.event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.coreprotect.CoreProtect;
import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.database.BlockLookup;
import net.coreprotect.fabric.adapter.FabricAdapters;
import net.coreprotect.lookup.FabricLookupExecutor;
import net.coreprotect.message.Messages;
import net.coreprotect.permission.Permissions;
import net.coreprotect.platform.FabricPlatformSender;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.DuplicateSuppression;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1508;
import net.minecraft.class_1510;
import net.minecraft.class_1511;
import net.minecraft.class_1528;
import net.minecraft.class_1530;
import net.minecraft.class_1531;
import net.minecraft.class_1533;
import net.minecraft.class_1534;
import net.minecraft.class_1541;
import net.minecraft.class_1548;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1676;
import net.minecraft.class_1686;
import net.minecraft.class_1687;
import net.minecraft.class_1701;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_7298;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class FabricEntityEvents {
    /**
     * Snapshots taken when a player uses or hits a frame or stand. The end-of-tick flush compares
     * each one with the entity's state at that point. These are plain ArrayLists, read and written
     * by the callbacks and by the tick handler.
     */
    private static final List<PendingEntityInventory> PENDING_INVENTORY_CHECKS = new ArrayList<>();
    /**
     * Entities that a known actor hit or damaged. If one has method_5805() false at the flush, it
     * is logged under that actor. While an entry is here, logUnhandledRemoval leaves the entity
     * alone.
     */
    private static final List<PendingEntityRemoval> PENDING_REMOVAL_CHECKS = new ArrayList<>();
    /**
     * Placement attempts from useBlock. Each holds the UUIDs that already existed near the target
     * block, so the new entity can be told apart. A check is matched either by entityLoad or by
     * the flush.
     */
    private static final List<PendingEntityPlacement> PENDING_PLACEMENT_CHECKS = new ArrayList<>();
    /**
     * UUIDs marked between beginLightningTransform and endLightningTransform. mobConversion logs a
     * conversion only for a UUID it can remove from this set.
     */
    private static final Set<UUID> LIGHTNING_TRANSFORM_CANDIDATES = ConcurrentHashMap.newKeySet();
    /**
     * UUIDs whose next unhandled removal must not be logged. The first logUnhandledRemoval call
     * for that UUID consumes the entry.
     */
    private static final Set<UUID> SUPPRESSED_REMOVAL_LOGS = ConcurrentHashMap.newKeySet();
    /**
     * Actor used for removals inside a beginExplosionRemovals/endExplosionRemovals pair on the
     * current thread. When unset, logUnhandledRemoval falls back to "#physics".
     */
    private static final ThreadLocal<String> ACTIVE_EXPLOSION_ACTOR = new ThreadLocal<>();
    /**
     * One lookup executor, shared by every inspect click on an entity.
     */
    private static final FabricLookupExecutor INSPECT_LOOKUP = new FabricLookupExecutor();

    private FabricEntityEvents() {
    }

    /**
     * Hooks the block-use, entity-use, entity-attack and entity-load callbacks, and lets the
     * adapter register its mob conversion hook. It also runs all three flushes at the end of every
     * server tick. Each call registers the handlers again, so this should run once.
     */
    public static void register() {
        UseBlockCallback.EVENT.register(FabricEntityEvents::useBlock);
        UseEntityCallback.EVENT.register(FabricEntityEvents::useEntity);
        AttackEntityCallback.EVENT.register(FabricEntityEvents::attackEntity);
        ServerEntityEvents.ENTITY_LOAD.register(FabricEntityEvents::entityLoad);
        FabricAdapters.get().registerMobConversionEvent();
        ServerTickEvents.END_SERVER_TICK.register(server -> flushPendingInventoryChecks());
    }

    public static void parseEntityKills(String command) {
        if (command == null) {
            return;
        }
        String message = command.trim().toLowerCase(Locale.ROOT);
        if (!message.contains(" ")) {
            return;
        }
        String[] args = message.split("\\s+");
        if (args.length < 2) {
            return;
        }
        String label = args[0].startsWith("/") ? args[0].substring(1) : args[0];
        if (!"kill".equals(label) || !args[1].startsWith("@e")) {
            return;
        }
        CoreProtect plugin = CoreProtect.getInstance();
        MinecraftServer server = plugin == null ? null : plugin.server();
        if (server == null) {
            return;
        }
        // Each non-player class_1309 entity with method_5805() true is a candidate. The task given
        // to server.execute logs it as "#command" only if method_5805() is false when the task
        // runs, so entities that survive are not logged.
        for (class_3218 level : server.method_3738()) {
            for (class_1297 entity : level.method_27909()) {
                if (!(entity instanceof class_1309 living) || entity instanceof class_1657 || !living.method_5805()) {
                    continue;
                }
                server.execute(() -> {
                    if (living.method_5805()) {
                        return;
                    }
                    logEntityDeath(living, null, "#command", "command");
                });
            }
        }
    }

    /**
     * Handles damage to frames, stands and crystals. Amounts of zero or below are ignored, as are
     * levels whose method_8608() is true. The actor comes from damageActor. A null or blank
     * result, as in the magma block case, or a blacklisted actor stops all logging.
     */
    public static void onDecorationHurt(class_1297 entity, class_1282 source, float amount) {
        if (entity == null || amount <= 0.0F || entity.method_73183().method_8608()) {
            return;
        }
        if (!(entity instanceof class_1533 || entity instanceof class_1531 || entity instanceof class_1511)) {
            return;
        }
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, entity.method_73183());
        if (runtime == null || config == null) {
            return;
        }
        String actor = damageActor(entity, source);
        if (actor == null || actor.isBlank() || FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        // A frame's held item is logged as removed at once, except when isCreativeDamageSource is
        // true. For that case attackEntity has already queued a before/after check keyed on the
        // same method_68878() test, so skipping here keeps the change from being recorded twice.
        if (entity instanceof class_1533 frame) {
            if (!config.itemTransactionsEnabled() || isCreativeDamageSource(source)) {
                return;
            }
            class_1799 item = frame.method_6940();
            if (item != null && !item.method_7960()) {
                FabricContainerEvents.logEntityItemChange(
                    actor,
                    frame.method_73183(),
                    frame.method_24515(),
                    containerType(frame),
                    item.method_7972(),
                    "remove",
                    FabricContainerEvents.EquipmentKey.MAINHAND.ordinal(),
                    itemFrameContext(frame)
                );
            }
            return;
        }
        // With item transactions on, the stand is only queued, so the flush can log its equipment
        // with the break if the stand is gone. With them off, a break is logged now only when the
        // amount is at least method_6032(). For example, a hit of 2.0 against 1.5 logs a break,
        // and a hit of 1.0 does not.
        if (entity instanceof class_1531 stand) {
            if (!config.blockBreakEnabled()) {
                return;
            }
            if (config.itemTransactionsEnabled()) {
                queueDecorationBreak(actor, stand);
            } else if (amount >= stand.method_6032()) {
                logDecorationBreak(actor, stand);
            }
            return;
        }
        // Crystals are always deferred to the removal flush, which logs only the ones that are
        // gone by the end of the tick.
        if (entity instanceof class_1511 crystal && config.blockBreakEnabled() && amount > 0.0F) {
            queueRemovalCheck(actor, crystal);
        }
    }

    /**
     * Public entry for deaths with no overrides; the actor is derived from the damage source
     * alone.
     */
    public static void logEntityDeath(class_1309 entity, class_1282 source) {
        logEntityDeath(entity, source, null, null);
    }

    /**
     * Must be paired with endLightningTransform on the same entity, or its UUID stays in the set.
     */
    public static void beginLightningTransform(class_1297 entity) {
        if (entity != null) {
            LIGHTNING_TRANSFORM_CANDIDATES.add(entity.method_5667());
        }
    }

    public static void endLightningTransform(class_1297 entity) {
        if (entity != null) {
            LIGHTNING_TRANSFORM_CANDIDATES.remove(entity.method_5667());
        }
    }

    /**
     * Logs the previous mob as killed by "#lightning" only when beginLightningTransform marked its
     * UUID. Removing the mark means a second conversion in the same window is not logged. The
     * converted mob is not used.
     */
    public static void mobConversion(class_1308 previous, class_1308 converted) {
        if (previous == null || !LIGHTNING_TRANSFORM_CANDIDATES.remove(previous.method_5667())) {
            return;
        }
        logEntityDeath(previous, null, "#lightning", "lightning");
    }

    /**
     * Shared death logger. A non-blank actorOverride replaces the source-derived actor, and
     * causeOverride feeds both actor() and the cause field. The steps run in this order: config
     * and level checks, the stand special case, skip rules, actor normalization, two blacklist
     * checks, duplicate suppression, and finally one "kill" entry.
     */
    private static void logEntityDeath(class_1309 entity, class_1282 source, String actorOverride, String causeOverride) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, entity == null ? null : entity.method_73183());
        if (runtime == null || config == null || !config.entityKillsEnabled()) {
            return;
        }
        if (entity == null || entity.method_73183().method_8608() || !(entity.method_73183() instanceof class_3218 level)) {
            return;
        }
        String actor = actorOverride == null || actorOverride.isBlank() ? actor(entity, source, causeOverride) : actorOverride;
        // Stands are logged as block breaks, not kills, and only when item transactions are off.
        // With them on, the queued removal path records the stand together with its equipment.
        if (entity instanceof class_1531) {
            if (!config.itemTransactionsEnabled()) {
                logDecorationBreak(actor, entity);
            }
            return;
        }
        if (shouldSkipGenericEntityData(config, entity, source, causeOverride)) {
            return;
        }
        // Normalization runs after the stand branch, so stand breaks keep the raw actor.
        actor = normalizeDeathActor(actor);
        if (actor.isBlank() || FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        String entityType = entityType(entity);
        // The per-type blacklist applies only when method_5797() is null. An entity with a custom
        // name is still logged even if its type is blacklisted for this actor.
        if (runtime.blacklist() != null && runtime.blacklist().isBlacklisted(actor, entityType) && entity.method_5797() == null) {
            return;
        }
        class_2338 pos = entity.method_24515();
        String world = FabricEventSupport.worldName(level);
        // The cause is the override when non-blank, otherwise the source's method_5525() id,
        // otherwise empty.
        String cause = causeOverride == null || causeOverride.isBlank() ? source == null ? "" : source.method_5525() : causeOverride;
        class_2561 customName = entity.method_5797();
        // Position, actor, type, cause and the custom name text are all passed to the suppression
        // check. When it answers true, nothing is logged.
        if (config.duplicateSuppressionEnabled() && DuplicateSuppression.shouldSuppressEntityKill(
            world,
            pos.method_10263(),
            pos.method_10264(),
            pos.method_10260(),
            actor,
            entityType,
            cause,
            customName == null ? null : customName.getString()
        )) {
            return;
        }
        runtime.log(new LogEntry(
            System.currentTimeMillis(),
            actor,
            "kill",
            world,
            pos.method_10263(),
            pos.method_10264(),
            pos.method_10260(),
            entityData(entity, source, entityType, causeOverride)
        ));
    }

    /**
     * Resolves the remover with actor(class_1297), so a projectile with an owner counts as that
     * owner. A null remover becomes "#entity".
     */
    public static void queueRemovalCheck(class_1297 remover, class_1297 removed) {
        if (removed == null) {
            return;
        }
        queueRemovalCheck(actor(remover), removed);
    }

    /**
     * The next logUnhandledRemoval call for this entity is skipped once.
     */
    public static void suppressRemovalLogging(class_1297 entity) {
        if (entity != null) {
            SUPPRESSED_REMOVAL_LOGS.add(entity.method_5667());
        }
    }

    /**
     * A null or blank actor is stored as "#explosion". endExplosionRemovals must follow on the
     * same thread, because the value is thread-local and otherwise stays set for later removals
     * there.
     */
    public static void beginExplosionRemovals(String actor) {
        ACTIVE_EXPLOSION_ACTOR.set(actor == null || actor.isBlank() ? "#explosion" : actor);
    }

    public static void endExplosionRemovals() {
        ACTIVE_EXPLOSION_ACTOR.remove();
    }

    /**
     * Fallback for frames, class_1534 and crystals that are removed with a reason whose
     * method_31486() is true and without a logged action. It returns early when
     * suppressRemovalLogging marked the UUID, consuming the mark. It also returns when a queued
     * removal covers the entity, since the flush will log that one under its known actor.
     */
    public static void logUnhandledRemoval(class_1297 entity, class_1297.class_5529 reason) {
        if (!isRollbackEntity(entity) || reason == null || !reason.method_31486()) {
            return;
        }
        UUID uuid = entity.method_5667();
        if (uuid != null && SUPPRESSED_REMOVAL_LOGS.remove(uuid)) {
            return;
        }
        if (hasPendingRemoval(entity)) {
            return;
        }
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, entity.method_73183());
        if (runtime == null || config == null) {
            return;
        }
        // The actor is the active explosion actor or "#physics". For class_1530 entities,
        // "#physics" may be replaced by whoever removed the block they hang on.
        String actor = resolveUnhandledHangingActor(entity, Objects.requireNonNullElse(ACTIVE_EXPLOSION_ACTOR.get(), "#physics"));
        // Frames and class_1534 become block breaks, gated by naturalBreakEnabled. The only other
        // rollback type left is the crystal, which is logged as a kill.
        if (entity instanceof class_1533 || entity instanceof class_1534) {
            if (config.naturalBreakEnabled()) {
                logDecorationBreak(actor, entity);
            }
            return;
        }
        if (!config.entityKillsEnabled()) {
            return;
        }
        String entityType = entityType(entity);
        // The cause is the actor without its "#": "#explosion" gives "explosion". A player name or
        // a bare "#" gives "entity".
        String cause = actor.startsWith("#") && actor.length() > 1 ? actor.substring(1) : "entity";
        logEntityRemoval(actor, entity, entityData(entity, null, entityType, cause), entity.method_24515());
    }

    /**
     * Writes one "block_place" entry at pos, gated by blockPlaceEnabled. The actor blacklist and
     * the user blacklist checked with the entity type can each veto it. Blank data is rebuilt from
     * the entity's current state.
     */
    private static void logEntityPlacement(String actor, class_1297 entity, String data, class_2338 pos) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, entity == null ? null : entity.method_73183());
        if (runtime == null || config == null || !config.blockPlaceEnabled()) {
            return;
        }
        if (actor == null || actor.isBlank() || entity == null || entity.method_73183().method_8608()
            || !(entity.method_73183() instanceof class_3218 level) || pos == null) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        String entityType = entityType(entity);
        if (runtime.blacklist() != null && runtime.blacklist().isUserBlacklisted(entityType)) {
            return;
        }
        runtime.log(new LogEntry(
            System.currentTimeMillis(),
            actor,
            "block_place",
            FabricEventSupport.worldName(level),
            pos.method_10263(),
            pos.method_10264(),
            pos.method_10260(),
            data == null || data.isBlank() ? entityData(entity, null, entityType) : data
        ));
    }

    /**
     * Same shape as logEntityPlacement, but writes a "kill" entry and is gated by
     * entityKillsEnabled. The pos and data arguments may come from queue time rather than from the
     * entity's current state.
     */
    private static void logEntityRemoval(String actor, class_1297 entity, String data, class_2338 pos) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, entity == null ? null : entity.method_73183());
        if (runtime == null || config == null || !config.entityKillsEnabled()) {
            return;
        }
        if (actor == null || actor.isBlank() || entity == null || entity.method_73183().method_8608()
            || !(entity.method_73183() instanceof class_3218 level) || pos == null) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        String entityType = entityType(entity);
        if (runtime.blacklist() != null && runtime.blacklist().isUserBlacklisted(entityType)) {
            return;
        }
        runtime.log(new LogEntry(
            System.currentTimeMillis(),
            actor,
            "kill",
            FabricEventSupport.worldName(level),
            pos.method_10263(),
            pos.method_10264(),
            pos.method_10260(),
            data == null || data.isBlank() ? entityData(entity, null, entityType) : data
        ));
    }

    private static String actor(class_1309 killed, class_1282 source) {
        return actor(killed, source, null);
    }

    /**
     * Actor resolution order: a cause override wins as "#" plus the sanitized override, so
     * "Lightning Bolt" gives "#lightning_bolt". Next comes the method_5529() entity (player name,
     * projectile owner, or "#" plus short type for class_1309). Then the method_5526() entity,
     * with fixed names for the TNT, creeper, dragon and wither groups. Then the same groups for
     * the method_5529() entity, then any method_5529() type. Without entities, the message id
     * decides.
     */
    private static String actor(class_1309 killed, class_1282 source, String causeOverride) {
        if (causeOverride != null && !causeOverride.isBlank()) {
            return "#" + sanitize(causeOverride);
        }
        class_1297 attacker = source == null ? null : source.method_5529();
        if (attacker instanceof class_1657 player) {
            return FabricEventSupport.actor(player);
        }
        if (attacker instanceof class_1665 arrow) {
            return projectileActor(arrow);
        }
        if (attacker instanceof class_1686 potion) {
            return projectileActor(potion);
        }
        if (attacker instanceof class_1309 living) {
            return "#" + shortType(entityType(living));
        }
        class_1297 direct = source == null ? null : source.method_5526();
        if (direct instanceof class_1657 directPlayer) {
            return FabricEventSupport.actor(directPlayer);
        }
        if (direct instanceof class_1665 directArrow) {
            return projectileActor(directArrow);
        }
        if (direct instanceof class_1686 directPotion) {
            return projectileActor(directPotion);
        }
        if (direct instanceof class_1541 || direct instanceof class_1701) {
            return "#tnt";
        }
        if (direct instanceof class_1548) {
            return "#creeper";
        }
        if (direct instanceof class_1510 || direct instanceof class_1508) {
            return "#enderdragon";
        }
        if (direct instanceof class_1528 || direct instanceof class_1687) {
            return "#wither";
        }
        if (direct instanceof class_1309 livingDirect) {
            return "#" + shortType(entityType(livingDirect));
        }
        if (attacker instanceof class_1541 || attacker instanceof class_1701) {
            return "#tnt";
        }
        if (attacker instanceof class_1548) {
            return "#creeper";
        }
        if (attacker instanceof class_1510 || attacker instanceof class_1508) {
            return "#enderdragon";
        }
        if (attacker instanceof class_1528 || attacker instanceof class_1687) {
            return "#wither";
        }
        if (attacker != null) {
            return "#" + shortType(entityType(attacker));
        }
        String messageId = source == null ? "" : source.method_5525();
        // A player who died from a generic-kill id is logged under their own name.
        if (killed instanceof class_1657 killedPlayer && isGenericKill(messageId)) {
            return FabricEventSupport.actor(killedPlayer);
        }
        // Known ids map to fixed actors, for example "in_fire" to "#fire". Other non-blank ids
        // become "#" plus the id. With no id at all, the killed entity's short type is used, so a
        // type of "minecraft:zombie" gives "#zombie".
        String causeActor = causeActor(messageId);
        if (causeActor != null) {
            return causeActor;
        }
        if (messageId != null && !messageId.isBlank()) {
            return "#" + sanitize(messageId);
        }
        return "#" + shortType(entityType(killed));
    }

    /**
     * A projectile without a method_24921() owner counts as "#entity"; otherwise entityActor
     * decides from the owner.
     */
    private static String projectileActor(class_1676 projectile) {
        if (projectile == null || projectile.method_24921() == null) {
            return "#entity";
        }
        return entityActor(projectile.method_24921());
    }

    /**
     * A player gives its name, any other entity gives "#" plus its short type, and null gives
     * "#entity".
     */
    private static String entityActor(class_1297 source) {
        if (source instanceof class_1657 player) {
            return FabricEventSupport.actor(player);
        }
        if (source instanceof class_1309 living) {
            return "#" + shortType(entityType(living));
        }
        return source == null ? "#entity" : "#" + shortType(entityType(source));
    }

    /**
     * Decoration-damage version of actor(): only the method_5529() entity is examined. A
     * class_1701 counts as "#tnt" only when its type id contains "tnt". A null source gives
     * "#entity".
     */
    private static String damageActor(class_1297 entity, class_1282 source) {
        if (source == null) {
            return "#entity";
        }
        class_1297 attacker = source.method_5529();
        if (attacker instanceof class_1657 player) {
            return FabricEventSupport.actor(player);
        }
        if (attacker instanceof class_1665 arrow) {
            return projectileActor(arrow);
        }
        if (attacker instanceof class_1541) {
            return "#tnt";
        }
        if (attacker instanceof class_1701 minecart && entityType(minecart).contains("tnt")) {
            return "#tnt";
        }
        if (attacker instanceof class_1548) {
            return "#creeper";
        }
        if (attacker instanceof class_1510 || attacker instanceof class_1508) {
            return "#enderdragon";
        }
        if (attacker instanceof class_1528 || attacker instanceof class_1687) {
            return "#wither";
        }
        if (attacker instanceof class_1309 living) {
            return "#" + shortType(entityType(living));
        }
        if (attacker != null) {
            return "#" + shortType(entityType(attacker));
        }
        // A null attacker means environmental damage, so the block at the entity's position names
        // the cause. A magma block (field_10092) returns null, which makes onDecorationHurt ignore
        // that damage entirely.
        if (entity.method_73183() instanceof class_3218 level) {
            class_2680 state = level.method_8320(entity.method_24515());
            if (state.method_27852(class_2246.field_10092)) {
                return null;
            }
            // Other blocks name the cause by their short block type, so "minecraft:cactus" gives
            // "#cactus". Any type containing "tnt" gives "#tnt".
            String blockType = FabricEventSupport.blockType(state).toLowerCase(Locale.ROOT);
            if (blockType.contains("tnt")) {
                return "#tnt";
            }
            return "#" + shortType(blockType);
        }
        return "#entity";
    }

    /**
     * Maps a sanitized message id to a fixed actor or null. An id containing an underscore that
     * matches no rule returns null, and the caller then uses "#" plus the id. An id without an
     * underscore becomes "#" plus the id here, so "drown" gives "#drown".
     */
    private static String causeActor(String messageId) {
        String cause = sanitize(messageId);
        if (cause.isBlank()) {
            return null;
        }
        if (cause.equals("in_fire") || cause.equals("infire") || cause.equals("on_fire") || cause.equals("onfire") || cause.equals("fireball")) {
            return "#fire";
        }
        if (cause.equals("lava")) {
            return "#lava";
        }
        if (cause.equals("explosion") || cause.equals("explosion_player") || cause.equals("explosion.player")) {
            return "#explosion";
        }
        if (cause.equals("indirect_magic") || cause.equals("indirectmagic") || cause.equals("magic")) {
            return "#magic";
        }
        if (cause.equals("wither")) {
            return "#wither_effect";
        }
        if (cause.contains("_")) {
            return null;
        }
        return "#" + cause;
    }

    /**
     * Folds actor variants into one name per group. Prefixes "#wither" (except exactly
     * "#wither_effect") become "#wither", so "#wither_skeleton" does too. Prefixes "#primedtnt"
     * and "#tnt" become "#tnt", and "#enderdragon" and "#lightning" prefixes collapse the same
     * way. Player names pass unchanged.
     */
    private static String normalizeDeathActor(String actor) {
        if (actor == null || actor.isBlank()) {
            return actor;
        }
        if (actor.startsWith("#wither") && !actor.equals("#wither_effect")) {
            return "#wither";
        }
        if (actor.startsWith("#enderdragon")) {
            return "#enderdragon";
        }
        if (actor.startsWith("#primedtnt") || actor.startsWith("#tnt")) {
            return "#tnt";
        }
        if (actor.startsWith("#lightning")) {
            return "#lightning";
        }
        return actor;
    }

    /**
     * True when the method_5529() entity is a class_3222 with method_68878() true, or a class_1676
     * whose method_24921() owner is such a player.
     */
    private static boolean isCreativeDamageSource(class_1282 source) {
        class_1297 attacker = source == null ? null : source.method_5529();
        if (attacker instanceof class_3222 player) {
            return player.method_68878();
        }
        if (attacker instanceof class_1676 projectile && projectile.method_24921() instanceof class_3222 projectilePlayer) {
            return projectilePlayer.method_68878();
        }
        return false;
    }

    /**
     * Stand breaks go through the removal queue, so a stand still present at the flush is never
     * logged.
     */
    private static void queueDecorationBreak(String actor, class_1531 stand) {
        if (actor == null || actor.isBlank() || stand == null) {
            return;
        }
        queueRemovalCheck(actor, stand);
    }

    /**
     * Applies only to a class_1530 entity whose actor would be "#physics". It returns whoever
     * BlockLookup.whoRemovedCache recorded at the attached block. In every other case, including
     * an empty cache answer, defaultActor comes back unchanged.
     */
    private static String resolveUnhandledHangingActor(class_1297 entity, String defaultActor) {
        if (!(entity instanceof class_1530 hanging) || defaultActor == null || !defaultActor.equals("#physics")) {
            return defaultActor;
        }
        if (!(entity.method_73183() instanceof class_3218 level)) {
            return defaultActor;
        }
        // The attached block lies one step from the entity's position, in the direction opposite
        // to method_5735().
        class_2338 attached = entity.method_24515().method_10093(hanging.method_5735().method_10153());
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        String world = FabricEventSupport.worldName(level);
        int worldId = FabricEventSupport.worldId(runtime, world);
        String removed = BlockLookup.whoRemovedCache(world, attached.method_10263(), attached.method_10264(), attached.method_10260(), worldId);
        if (removed == null || removed.isBlank()) {
            return defaultActor;
        }
        return removed;
    }

    /**
     * Logs a "block_break" for a decoration, and first records item loss when item transactions
     * are on. For a stand, the full equipment snapshot is compared against an empty map, so every
     * held item counts as removed. For a frame, its held item is logged as a single "remove".
     */
    private static void logDecorationBreak(String actor, class_1297 entity) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, entity == null ? null : entity.method_73183());
        if (runtime == null || config == null || !config.blockBreakEnabled() || actor == null || actor.isBlank()
            || entity == null || entity.method_73183().method_8608() || !(entity.method_73183() instanceof class_3218 level)) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        class_2338 pos = entity.method_24515();
        if (entity instanceof class_1531 stand && config.itemTransactionsEnabled()) {
            Map<FabricContainerEvents.EquipmentKey, class_1799> before = snapshotEquipment(stand);
            FabricContainerEvents.logEntityItemDeltas(actor, level, pos, "minecraft:armor_stand", before, Map.of());
        } else if (entity instanceof class_1533 frame && config.itemTransactionsEnabled()) {
            class_1799 item = frame.method_6940();
            if (item != null && !item.method_7960()) {
                FabricContainerEvents.logEntityItemChange(
                    actor,
                    level,
                    pos,
                    containerType(frame),
                    item.method_7972(),
                    "remove",
                    FabricContainerEvents.EquipmentKey.MAINHAND.ordinal(),
                    itemFrameContext(frame)
                );
            }
        }
        runtime.log(new LogEntry(
            System.currentTimeMillis(),
            actor,
            "block_break",
            FabricEventSupport.worldName(level),
            pos.method_10263(),
            pos.method_10264(),
            pos.method_10260(),
            decorationBreakData(entity)
        ));
    }

    /**
     * Example: a crystal with method_6836() true and method_36454() of -45.7 yields "type=<id>
     * show_bottom=1 rotation=-45", because the int cast truncates toward zero.
     */
    private static String decorationBreakData(class_1297 entity) {
        StringBuilder data = new StringBuilder("type=").append(entityType(entity));
        if (entity instanceof class_1511 crystal) {
            data.append(" show_bottom=").append(crystal.method_6836() ? 1 : 0);
        }
        data.append(" rotation=").append((int) entity.method_36454());
        return data.toString();
    }

    /**
     * Accepts both spellings after sanitize; "Generic Kill" becomes "generic_kill" and matches.
     */
    private static boolean isGenericKill(String messageId) {
        String normalized = sanitize(messageId);
        return normalized.equals("generickill") || normalized.equals("generic_kill");
    }

    /**
     * A type ending in ":glow_squid" with cause "drown" is skipped regardless of config. Zombie-
     * and skeleton-like types killed by a fire-tick cause are skipped only when skipGenericData is
     * on.
     */
    private static boolean shouldSkipGenericEntityData(CoreProtectConfig config, class_1309 entity, class_1282 source, String causeOverride) {
        String cause = sanitize(causeOverride != null && !causeOverride.isBlank() ? causeOverride : source == null ? "" : source.method_5525());
        String type = entityType(entity);
        if (type.endsWith(":glow_squid") && cause.equals("drown")) {
            return true;
        }
        return config.skipGenericData() && isGenericSkipEntity(type) && isGenericFireTick(cause);
    }

    /**
     * Matches short types ending in "zombie" or "skeleton", such as "wither_skeleton", plus four
     * listed names. "zombie_villager" does not match, because it ends in "villager".
     */
    private static boolean isGenericSkipEntity(String type) {
        String normalized = shortType(type);
        return normalized.endsWith("zombie")
            || normalized.endsWith("skeleton")
            || normalized.equals("zombified_piglin")
            || normalized.equals("husk")
            || normalized.equals("drowned")
            || normalized.equals("stray");
    }

    private static boolean isGenericFireTick(String cause) {
        return cause.equals("onfire") || cause.equals("on_fire") || cause.equals("fire_tick");
    }

    private static String entityData(class_1297 entity, class_1282 source, String entityType) {
        return entityData(entity, source, entityType, null);
    }

    /**
     * Builds the record used for kills, placements and removals. It starts with type, uuid, exact
     * position, yaw, pitch and method_5807(), then health for class_1309. Players get their
     * encoded name instead of metadata and NBT; other entities get compact metadata plus the whole
     * saved tag in Base64. Free text such as names is URL-safe Base64, so a space never splits a
     * token.
     */
    private static String entityData(class_1297 entity, class_1282 source, String entityType, String causeOverride) {
        StringBuilder data = new StringBuilder("type=").append(entityType);
        data.append(" uuid=").append(entity.method_5845());
        data.append(" px=").append(entity.method_23317());
        data.append(" py=").append(entity.method_23318());
        data.append(" pz=").append(entity.method_23321());
        data.append(" yaw=").append(entity.method_36454());
        data.append(" pitch=").append(entity.method_36455());
        data.append(" custom_name_visible=").append(entity.method_5807());
        if (entity instanceof class_1309 living) {
            data.append(" health=").append(living.method_6032());
        }
        if (entity instanceof class_1657 player) {
            data.append(" player=").append(encode(FabricEventSupport.actor(player)));
        } else {
            class_2487 entityTag = entityTag(entity);
            appendCompactEntityMetadata(data, entity, entityTag);
            String entityNbt = entityNbt(entityTag);
            if (entityNbt != null && !entityNbt.isBlank()) {
                data.append(" nbt=").append(entityNbt);
            }
        }
        class_2561 customName = entity.method_5797();
        if (customName != null && !customName.getString().isBlank()) {
            data.append(" custom_name=").append(encode(customName.getString()));
        }
        // The cause follows the same override rule as logEntityDeath and is sanitized. The direct
        // token adds the type of the method_5526() entity when there is one.
        String cause = causeOverride != null && !causeOverride.isBlank()
            ? causeOverride
            : source == null ? "" : source.method_5525();
        if (cause != null && !cause.isBlank()) {
            data.append(" cause=").append(sanitize(cause));
        }
        class_1297 direct = source == null ? null : source.method_5526();
        if (direct != null) {
            data.append(" direct=").append(entityType(direct));
        }
        return data.toString();
    }

    /**
     * Runs on entity load while placements are pending. The first pending check that matches this
     * entity is removed and logged at once, so the end-of-tick flush cannot log it again.
     */
    private static void entityLoad(class_1297 entity, class_3218 level) {
        if (entity == null || level == null || PENDING_PLACEMENT_CHECKS.isEmpty()) {
            return;
        }
        PendingEntityPlacement match = null;
        for (PendingEntityPlacement check : PENDING_PLACEMENT_CHECKS) {
            if (matchesPlacement(check, entity, level)) {
                match = check;
                break;
            }
        }
        if (match == null) {
            return;
        }
        PENDING_PLACEMENT_CHECKS.remove(match);
        logEntityPlacement(match.actor(), entity, entityData(entity, null, entityType(entity)), entity.method_24515());
    }

    private static class_1269 useBlock(class_1657 player, class_1937 level, class_1268 hand, class_3965 hitResult) {
        // Only server-side levels and class_3222 players are tracked; any other case passes
        // through untouched.
        if (!(level instanceof class_3218 serverLevel) || !(player instanceof class_3222 serverPlayer) || hand == null || hitResult == null) {
            return pass();
        }
        class_1799 stack = player.method_5998(hand);
        Class<? extends class_1297> entityClass = placementEntityClass(stack);
        if (entityClass == null) {
            return pass();
        }
        // The target is the cell next to the clicked block, one step along method_17780(). Both
        // the snapshot and the later match are centred there.
        class_2338 center = hitResult.method_17777().method_10093(hitResult.method_17780());
        Set<UUID> existing = nearbyEntityUuids(serverLevel, center, entityClass);
        PENDING_PLACEMENT_CHECKS.add(new PendingEntityPlacement(FabricEventSupport.actor(serverPlayer), serverLevel, center, entityClass, existing));
        // Always returns pass, so the use goes ahead; the placement is logged only once a new
        // entity turns up.
        return pass();
    }

    /**
     * An inspect click returns success and logs nothing. Otherwise frames and class_7298 entities
     * log item exchanges now, and stands get an equipment snapshot for the flush to compare.
     */
    private static class_1269 useEntity(class_1657 player, class_1937 level, class_1268 hand, class_1297 entity, class_3966 hitResult) {
        if (!(level instanceof class_3218) || !(player instanceof class_3222 serverPlayer) || entity == null || hand == null) {
            return pass();
        }
        if (inspectEntity(serverPlayer, level, entity)) {
            return success();
        }
        if (entity instanceof class_1533 frame) {
            logItemFrameUse(serverPlayer, frame, hand);
            return pass();
        }
        if (entity instanceof class_7298 allay) {
            logAllayItemExchange(serverPlayer, allay, hand);
            return pass();
        }
        if (entity instanceof class_1531 stand) {
            queueInventoryCheck(serverPlayer, stand, "minecraft:armor_stand", snapshotEquipment(stand));
        }
        return pass();
    }

    /**
     * Attacks on frames, stands, class_1534 and crystals queue checks rather than log, because
     * whether the hit changed or removed anything is only known after the tick. A frame is also
     * queued for removal, so its break is logged under this player.
     */
    private static class_1269 attackEntity(class_1657 player, class_1937 level, class_1268 hand, class_1297 entity, class_3966 hitResult) {
        if (!(level instanceof class_3218) || !(player instanceof class_3222 serverPlayer) || entity == null) {
            return pass();
        }
        if (inspectEntity(serverPlayer, level, entity)) {
            return success();
        }
        if (entity instanceof class_1533 frame) {
            class_1799 item = frame.method_6940();
            if (item != null && !item.method_7960() && serverPlayer.method_68878()) {
                // onDecorationHurt logs a survival player's hit, so only a creative player's held
                // item is recorded as a "before" snapshot. The end-of-tick flush compares it with
                // what the frame holds afterwards, or with nothing if the frame is gone.
                PENDING_INVENTORY_CHECKS.add(new PendingEntityInventory(
                    FabricEventSupport.actor(serverPlayer),
                    frame,
                    containerType(frame),
                    frame.method_24515(),
                    Map.of(FabricContainerEvents.EquipmentKey.MAINHAND, item.method_7972())
                ));
            }
            queueRemovalCheck(FabricEventSupport.actor(serverPlayer), frame);
        } else if (entity instanceof class_1531 stand) {
            queueInventoryCheck(serverPlayer, stand, "minecraft:armor_stand", snapshotEquipment(stand));
        } else if (entity instanceof class_1534 || entity instanceof class_1511) {
            queueRemovalCheck(FabricEventSupport.actor(serverPlayer), entity);
        }
        return pass();
    }

    private static class_1269 pass() {
        return FabricAdapters.get().interactionPass();
    }

    private static class_1269 success() {
        return FabricAdapters.get().interactionSuccess();
    }

    /**
     * Logs one side of an exchange with a class_7298. When its method_6047() slot is empty, the
     * hand item goes to logTradeSell; when the hand is empty, the held item goes to logTradeBuy.
     * Both filled with different items, or both empty, logs nothing. An offhand click with an
     * empty offhand is ignored.
     */
    private static void logAllayItemExchange(class_3222 player, class_7298 allay, class_1268 hand) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, allay == null ? null : allay.method_73183());
        if (runtime == null || config == null || !config.itemTransactionsEnabled() || player == null || allay == null || hand == null) {
            return;
        }
        if (hand == class_1268.field_5810 && player.method_5998(class_1268.field_5810).method_7960()) {
            return;
        }
        class_1799 handItem = player.method_5998(hand);
        class_1799 allayItem = allay.method_6047();
        // Offering the same item type the entity already holds is not treated as an exchange.
        if (!handItem.method_7960() && handItem.method_7909() == allayItem.method_7909()) {
            return;
        }
        if (allayItem.method_7960() && !handItem.method_7960()) {
            FabricItemEvents.logTradeSell(player, handItem.method_46651(1));
        } else if (handItem.method_7960() && !allayItem.method_7960()) {
            FabricItemEvents.logTradeBuy(player, allayItem.method_46651(1));
        }
    }

    /**
     * A main-hand click on a frame holding an item logs a "block_interaction" with facing and
     * rotation, when player interactions are on. A click with an item on an empty frame logs
     * method_46651(1) of that item as added. An empty offhand click, or a blacklisted player, logs
     * nothing.
     */
    private static void logItemFrameUse(class_3222 player, class_1533 frame, class_1268 hand) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, frame == null ? null : frame.method_73183());
        if (runtime == null || config == null || frame == null || frame.method_73183().method_8608() || hand == null) {
            return;
        }
        if (hand == class_1268.field_5810 && player.method_5998(class_1268.field_5810).method_7960()) {
            return;
        }
        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }
        class_1799 current = frame.method_6940();
        class_1799 handItem = player.method_5998(hand);
        if (current != null && !current.method_7960() && hand == class_1268.field_5808 && config.playerInteractionsEnabled()) {
            class_2338 pos = frame.method_24515();
            runtime.log(new LogEntry(
                System.currentTimeMillis(),
                actor,
                "block_interaction",
                FabricEventSupport.worldName(frame.method_73183()),
                pos.method_10263(),
                pos.method_10264(),
                pos.method_10260(),
                frameData(frame)
            ));
        }

        if (current != null && current.method_7960() && handItem != null && !handItem.method_7960()) {
            class_1799 added = handItem.method_46651(1);
            FabricContainerEvents.logEntityItemChange(
                actor,
                frame.method_73183(),
                frame.method_24515(),
                containerType(frame),
                added,
                "add",
                FabricContainerEvents.EquipmentKey.MAINHAND.ordinal(),
                itemFrameContext(frame)
            );
        }
    }

    /**
     * Acts only for players in inspect mode. Stands and frames open a container lookup at their
     * position; class_1534 and crystals open a block lookup with their type. True tells the caller
     * to return success; any other entity returns false and is handled normally.
     */
    private static boolean inspectEntity(class_3222 player, class_1937 level, class_1297 entity) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null || player == null || level == null || entity == null
            || !runtime.inspectManager().isInspecting(player.method_5845())) {
            return false;
        }
        FabricPlatformSender sender = inspectSender(runtime, player);
        if (sender == null) {
            return false;
        }
        class_2338 pos = entity.method_24515();
        String world = FabricEventSupport.worldName(level);
        if (entity instanceof class_1531 || entity instanceof class_1533) {
            String type = entity instanceof class_1531 ? "minecraft:armor_stand" : containerType(entity);
            INSPECT_LOOKUP.inspectContainer(sender, world, pos.method_10263(), pos.method_10264(), pos.method_10260(), type);
            return true;
        }
        if (entity instanceof class_1534 || entity instanceof class_1511) {
            String type = entityType(entity);
            INSPECT_LOOKUP.inspect(sender, world, pos.method_10263(), pos.method_10264(), pos.method_10260(), type);
            return true;
        }
        return false;
    }

    /**
     * A player without coreprotect.inspect leaves inspect mode and gets the no-permission message.
     * Null then makes inspectEntity return false, so the click is handled as normal.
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
     * The position is fixed at queue time, and the flush logs the deltas there even if the entity
     * has moved.
     */
    private static void queueInventoryCheck(class_3222 player, class_1309 entity, String containerType, Map<FabricContainerEvents.EquipmentKey, class_1799> before) {
        if (player == null || entity == null || before == null || before.isEmpty()) {
            return;
        }
        PENDING_INVENTORY_CHECKS.add(new PendingEntityInventory(
            FabricEventSupport.actor(player),
            entity,
            containerType,
            entity.method_24515(),
            before
        ));
    }

    /**
     * Entity data is captured now, while the entity still exists, so a later removal is logged
     * with its earlier state.
     */
    private static void queueRemovalCheck(String actor, class_1297 entity) {
        if (actor == null || actor.isBlank() || entity == null) {
            return;
        }
        PENDING_REMOVAL_CHECKS.add(new PendingEntityRemoval(actor, entity, entity.method_24515(), entityData(entity, null, entityType(entity))));
    }

    /**
     * Matches by identity or by UUID, so another instance with the same UUID also counts as
     * covered.
     */
    private static boolean hasPendingRemoval(class_1297 entity) {
        if (entity == null || PENDING_REMOVAL_CHECKS.isEmpty()) {
            return false;
        }
        UUID uuid = entity.method_5667();
        for (PendingEntityRemoval pending : PENDING_REMOVAL_CHECKS) {
            class_1297 pendingEntity = pending.entity();
            if (pendingEntity == entity) {
                return true;
            }
            if (uuid != null && pendingEntity != null && uuid.equals(pendingEntity.method_5667())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tick-end handler that runs placements, then removals, then inventory checks. Each flush
     * copies and clears its list before logging, so checks queued during logging wait for the next
     * tick. A frame's after-state is its current item while method_5805() is true, otherwise
     * empty, so an item lost with the frame shows as removed.
     */
    private static void flushPendingInventoryChecks() {
        flushPendingPlacementChecks();
        flushPendingRemovalChecks();
        if (PENDING_INVENTORY_CHECKS.isEmpty()) {
            return;
        }
        List<PendingEntityInventory> pending = List.copyOf(PENDING_INVENTORY_CHECKS);
        PENDING_INVENTORY_CHECKS.clear();
        for (PendingEntityInventory check : pending) {
            class_1297 entity = check.entity();
            // Entities whose level has method_8608() true are dropped without logging.
            if (entity == null || entity.method_73183().method_8608()) {
                continue;
            }
            if (entity instanceof class_1533 frame) {
                Map<FabricContainerEvents.EquipmentKey, class_1799> after = frame.method_5805()
                    ? Map.of(FabricContainerEvents.EquipmentKey.MAINHAND, frame.method_6940().method_7972())
                    : Map.of();
                FabricContainerEvents.logEntityItemDeltas(check.actor(), entity.method_73183(), check.pos(), check.containerType(), check.before(), after, itemFrameContext(frame));
                continue;
            }
            if (entity instanceof class_1531 stand) {
                Map<FabricContainerEvents.EquipmentKey, class_1799> after = stand.method_5805()
                    ? snapshotEquipment(stand)
                    : Map.of();
                FabricContainerEvents.logEntityItemDeltas(check.actor(), entity.method_73183(), check.pos(), check.containerType(), check.before(), after);
            }
        }
    }

    /**
     * Each pending placement is resolved once: the closest new matching entity is logged, and a
     * check with no match is simply dropped.
     */
    private static void flushPendingPlacementChecks() {
        if (PENDING_PLACEMENT_CHECKS.isEmpty()) {
            return;
        }
        List<PendingEntityPlacement> pending = List.copyOf(PENDING_PLACEMENT_CHECKS);
        PENDING_PLACEMENT_CHECKS.clear();
        for (PendingEntityPlacement check : pending) {
            class_1297 placed = findNewNearbyEntity(check.level(), check.pos(), check.entityClass(), check.existingUuids());
            if (placed == null) {
                continue;
            }
            logEntityPlacement(check.actor(), placed, entityData(placed, null, entityType(placed)), placed.method_24515());
        }
    }

    /**
     * Entities with method_5805() still true were not removed, so they are dropped without
     * logging. Stands and crystals become block breaks at their current position. Any other entity
     * is logged as a kill, with the position and data captured when it was queued.
     */
    private static void flushPendingRemovalChecks() {
        if (PENDING_REMOVAL_CHECKS.isEmpty()) {
            return;
        }
        List<PendingEntityRemoval> pending = List.copyOf(PENDING_REMOVAL_CHECKS);
        PENDING_REMOVAL_CHECKS.clear();
        for (PendingEntityRemoval check : pending) {
            class_1297 entity = check.entity();
            if (entity == null || entity.method_73183().method_8608() || entity.method_5805()) {
                continue;
            }
            if (entity instanceof class_1531 stand) {
                logDecorationBreak(check.actor(), stand);
            } else if (entity instanceof class_1511 crystal) {
                logDecorationBreak(check.actor(), crystal);
            } else {
                logEntityRemoval(check.actor(), entity, check.data(), check.pos());
            }
        }
    }

    /**
     * All six slots are written, so the map always has six entries. Null or empty stacks are
     * stored as class_1799.field_8037.
     */
    private static Map<FabricContainerEvents.EquipmentKey, class_1799> snapshotEquipment(class_1309 entity) {
        Map<FabricContainerEvents.EquipmentKey, class_1799> out = new EnumMap<>(FabricContainerEvents.EquipmentKey.class);
        putSlot(out, FabricContainerEvents.EquipmentKey.FEET, entity.method_6118(class_1304.field_6166));
        putSlot(out, FabricContainerEvents.EquipmentKey.LEGS, entity.method_6118(class_1304.field_6172));
        putSlot(out, FabricContainerEvents.EquipmentKey.CHEST, entity.method_6118(class_1304.field_6174));
        putSlot(out, FabricContainerEvents.EquipmentKey.HEAD, entity.method_6118(class_1304.field_6169));
        putSlot(out, FabricContainerEvents.EquipmentKey.MAINHAND, entity.method_6118(class_1304.field_6173));
        putSlot(out, FabricContainerEvents.EquipmentKey.OFFHAND, entity.method_6118(class_1304.field_6171));
        return out;
    }

    private static void putSlot(Map<FabricContainerEvents.EquipmentKey, class_1799> out, FabricContainerEvents.EquipmentKey key, class_1799 stack) {
        out.put(key, stack == null || stack.method_7960() ? class_1799.field_8037 : stack.method_7972());
    }

    /**
     * Action data for frame clicks: the type, the method_10151() name of method_5735(), and
     * method_6934() as rotation.
     */
    private static String frameData(class_1533 frame) {
        return "type=" + containerType(frame) + " facing=" + frame.method_5735().method_10151() + " rotation=" + frame.method_6934();
    }

    /**
     * Facing context passed with frame item changes; empty string for a null frame.
     */
    private static String itemFrameContext(class_1533 frame) {
        return frame == null ? "" : "facing=" + frame.method_5735().method_10151();
    }

    private static String containerType(class_1297 entity) {
        return entityType(entity);
    }

    /**
     * The three entity types that logUnhandledRemoval will log.
     */
    private static boolean isRollbackEntity(class_1297 entity) {
        return entity instanceof class_1533 || entity instanceof class_1534 || entity instanceof class_1511;
    }

    /**
     * A projectile with an owner resolves to the owner; anything else, including null, resolves
     * through entityActor on itself.
     */
    private static String actor(class_1297 source) {
        if (source instanceof class_1676 projectile && projectile.method_24921() != null) {
            return entityActor(projectile.method_24921());
        }
        return entityActor(source);
    }

    /**
     * Maps the held item to the entity class it places: field_8694 to class_1531, field_8143 or
     * field_28408 to class_1533, field_8892 to class_1534, and field_8301 to class_1511. Any other
     * or empty stack gives null, and useBlock then ignores the click.
     */
    private static Class<? extends class_1297> placementEntityClass(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return null;
        }
        if (stack.method_31574(class_1802.field_8694)) {
            return class_1531.class;
        }
        if (stack.method_31574(class_1802.field_8143) || stack.method_31574(class_1802.field_28408)) {
            return class_1533.class;
        }
        if (stack.method_31574(class_1802.field_8892)) {
            return class_1534.class;
        }
        if (stack.method_31574(class_1802.field_8301)) {
            return class_1511.class;
        }
        return null;
    }

    /**
     * Scans every entity in the level. Distance is method_5649 to (x+0.5, y, z+0.5), with the same
     * 16.0 limit as matchesPlacement, so the snapshot and the later match cover the same area.
     */
    private static Set<UUID> nearbyEntityUuids(class_3218 level, class_2338 pos, Class<? extends class_1297> entityClass) {
        Set<UUID> out = new HashSet<>();
        for (class_1297 entity : level.method_27909()) {
            if (entityClass.isInstance(entity)
                && entity.method_5649(pos.method_10263() + 0.5D, pos.method_10264(), pos.method_10260() + 0.5D) <= 16.0D) {
                out.add(entity.method_5667());
            }
        }
        return out;
    }

    /**
     * Returns the matching entity with the smallest method_5649 value; on a tie the one seen first
     * is kept. Returns null when none qualifies.
     */
    private static class_1297 findNewNearbyEntity(class_3218 level, class_2338 pos, Class<? extends class_1297> entityClass, Set<UUID> existingUuids) {
        class_1297 closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (class_1297 entity : level.method_27909()) {
            if (!matchesPlacement(level, pos, entityClass, existingUuids, entity)) {
                continue;
            }
            double distance = entity.method_5649(pos.method_10263() + 0.5D, pos.method_10264(), pos.method_10260() + 0.5D);
            if (distance <= 16.0D && distance < closestDistance) {
                closest = entity;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * Load-event variant that also requires the event's level to be the same object recorded at
     * use time.
     */
    private static boolean matchesPlacement(PendingEntityPlacement check, class_1297 entity, class_3218 level) {
        return check != null
            && check.level() == level
            && matchesPlacement(level, check.pos(), check.entityClass(), check.existingUuids(), entity);
    }

    /**
     * A match is an entity in this level, of the recorded class, with method_5805() true, absent
     * from the snapshot, and within 16.0 of the block centre. Any null argument means no match.
     */
    private static boolean matchesPlacement(class_3218 level, class_2338 pos, Class<? extends class_1297> entityClass, Set<UUID> existingUuids, class_1297 entity) {
        if (level == null || pos == null || entityClass == null || existingUuids == null || entity == null) {
            return false;
        }
        if (entity.method_73183() != level || !entityClass.isInstance(entity) || !entity.method_5805() || existingUuids.contains(entity.method_5667())) {
            return false;
        }
        return entity.method_5649(pos.method_10263() + 0.5D, pos.method_10264(), pos.method_10260() + 0.5D) <= 16.0D;
    }

    /**
     * Returns the registry id string from class_7923.field_41177, such as "minecraft:pig". Returns
     * "unknown" when the entity, its type or the id is null.
     */
    private static String entityType(class_1297 entity) {
        if (entity == null || entity.method_5864() == null) {
            return "unknown";
        }
        class_2960 id = class_7923.field_41177.method_10221(entity.method_5864());
        return id == null ? "unknown" : id.toString();
    }

    /**
     * Sanitizes, then strips the namespace: "Minecraft:Zombie" gives "zombie". A value with no
     * colon comes back whole, and "abc:" with nothing after the colon is returned unchanged.
     */
    private static String shortType(String type) {
        String normalized = sanitize(type);
        int colon = normalized.indexOf(':');
        return colon < 0 || colon + 1 >= normalized.length() ? normalized : normalized.substring(colon + 1);
    }

    /**
     * Null becomes "" here. " Fire Tick " becomes "fire_tick"; only space characters turn into
     * underscores, not tabs.
     */
    private static String sanitize(String value) {
        return Objects.requireNonNullElse(value, "")
            .trim()
            .toLowerCase(Locale.ROOT)
            .replace(' ', '_');
    }

    /**
     * URL-safe Base64 of the UTF-8 bytes without padding, so "ab" gives "YWI". The output contains
     * no spaces or "=", so it fits in one token.
     */
    private static String encode(String value) {
        return Base64.getUrlEncoder()
            .withoutPadding()
            .encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Appends selected NBT fields under readable token names; keys missing from the tag add
     * nothing, so the output differs by entity kind. can_pickup and baby come from methods on
     * class_1309 rather than from the tag. List-like fields are recorded only as counts.
     */
    private static void appendCompactEntityMetadata(StringBuilder data, class_1297 entity, class_2487 tag) {
        if (data == null || entity == null || tag == null) {
            return;
        }
        appendNbt(data, tag, "silent", "Silent");
        appendNbt(data, tag, "no_ai", "NoAI");
        appendNbt(data, tag, "glowing", "Glowing");
        appendNbt(data, tag, "invulnerable", "Invulnerable");
        appendNbt(data, tag, "persistence_required", "PersistenceRequired");
        appendNbt(data, tag, "invisible", "Invisible");
        appendNbt(data, tag, "facing", "Facing");
        appendNbt(data, tag, "item_frame_rotation", "ItemRotation");
        appendNbt(data, tag, "show_bottom", "ShowBottom");
        appendNbt(data, tag, "marker", "Marker");
        appendNbt(data, tag, "small", "Small");
        appendNbt(data, tag, "show_arms", "ShowArms");
        appendNbt(data, tag, "no_base_plate", "NoBasePlate");
        appendNbt(data, tag, "disabled_slots", "DisabledSlots");
        appendItemId(data, tag, "display_item", "Item");
        if (entity instanceof class_1309 living) {
            data.append(" can_pickup=").append(living.method_5936());
            data.append(" baby=").append(living.method_6109());
            appendListSize(data, tag, "attributes", "Attributes");
            appendListSize(data, tag, "active_effects", "active_effects");
            appendListSize(data, tag, "hand_items", "HandItems");
            appendListSize(data, tag, "armor_items", "ArmorItems");
        }
        appendNbt(data, tag, "age", "Age");
        appendNbt(data, tag, "forced_age", "ForcedAge");
        appendNbt(data, tag, "in_love", "InLove");
        appendNbt(data, tag, "love_cause", "LoveCause");
        appendNbt(data, tag, "owner", "Owner");
        appendNbt(data, tag, "owner_uuid", "OwnerUUID");
        appendNbt(data, tag, "sitting", "Sitting");
        appendNbt(data, tag, "collar_color", "CollarColor");
        appendNbt(data, tag, "variant", "variant", "Variant", "Type");
        appendNbt(data, tag, "color", "Color");
        appendNbt(data, tag, "powered", "powered");
        appendBlockState(data, tag, "carried_block", "carriedBlockState");
        appendNbt(data, tag, "player_created", "PlayerCreated");
        appendNbt(data, tag, "main_gene", "MainGene");
        appendNbt(data, tag, "hidden_gene", "HiddenGene");
        appendNbt(data, tag, "saddle", "Saddle");
        appendNbt(data, tag, "sheared", "Sheared");
        appendNbt(data, tag, "size", "Size");
        appendNbt(data, tag, "bucket_variant", "BucketVariantTag");
        appendVillagerData(data, tag);
        appendListSize(data, tag, "offers", "Offers");
        appendNbt(data, tag, "villager_xp", "Xp");
        appendListSize(data, tag, "gossips", "Gossips");
        appendListSize(data, tag, "memories", "Brain");
        appendNbt(data, tag, "patrol_leader", "PatrolLeader");
        appendNbt(data, tag, "patrol_target", "PatrolTarget");
        appendNbt(data, tag, "is_baby", "IsBaby");
        appendNbt(data, tag, "conversion_time", "ConversionTime");
        appendNbt(data, tag, "can_break_doors", "CanBreakDoors");
        appendNbt(data, tag, "temper", "Temper");
        appendNbt(data, tag, "tame", "Tame");
        appendNbt(data, tag, "chested_horse", "ChestedHorse");
        appendItemId(data, tag, "saddle_item", "SaddleItem");
        appendItemId(data, tag, "armor_item", "ArmorItem");
        appendItemId(data, tag, "decor_item", "DecorItem");
        appendListSize(data, tag, "inventory_items", "Items");
        appendNbt(data, tag, "anger_time", "AngerTime");
        appendNbt(data, tag, "has_nectar", "HasNectar");
        appendNbt(data, tag, "has_stung", "HasStung");
        appendNbt(data, tag, "screaming_goat", "IsScreamingGoat");
        appendNbt(data, tag, "left_horn", "HasLeftHorn");
        appendNbt(data, tag, "right_horn", "HasRightHorn");
    }

    /**
     * Reads three fields of the nested VillagerData compound; a missing or empty compound adds
     * nothing.
     */
    private static void appendVillagerData(StringBuilder data, class_2487 tag) {
        class_2487 villagerData = tag.method_10562("VillagerData").orElse(null);
        if (villagerData == null || villagerData.method_33133()) {
            return;
        }
        appendNbt(data, villagerData, "villager_profession", "profession");
        appendNbt(data, villagerData, "villager_type", "type");
        appendNbt(data, villagerData, "villager_level", "level");
    }

    /**
     * Writes the block Name under the token. When Properties exist, it also writes the whole
     * compound's toString() in Base64 as token_data.
     */
    private static void appendBlockState(StringBuilder data, class_2487 tag, String token, String key) {
        class_2487 blockState = tag.method_10562(key).orElse(null);
        if (blockState == null || blockState.method_33133()) {
            return;
        }
        String name = blockState.method_10558("Name").orElse(null);
        if (name != null && !name.isBlank()) {
            data.append(' ').append(token).append('=').append(tokenValue(name));
        }
        if (blockState.method_10545("Properties")) {
            data.append(' ').append(token).append("_data=").append(encode(blockState.toString()));
        }
    }

    /**
     * Records only the id of a nested item compound; a missing, empty or id-less compound adds
     * nothing.
     */
    private static void appendItemId(StringBuilder data, class_2487 tag, String token, String key) {
        class_2487 item = tag.method_10562(key).orElse(null);
        if (item == null || item.method_33133()) {
            return;
        }
        String id = item.method_10558("id").orElse(null);
        if (id != null && !id.isBlank()) {
            data.append(' ').append(token).append('=').append(tokenValue(id));
        }
    }

    /**
     * A list reports its size and a compound its method_10546(). Other tag kinds and missing keys
     * add nothing.
     */
    private static void appendListSize(StringBuilder data, class_2487 tag, String token, String key) {
        class_2520 value = tag.method_10580(key);
        if (value instanceof class_2499 list) {
            data.append(' ').append(token).append('=').append(list.size());
        } else if (value instanceof class_2487 compound) {
            data.append(' ').append(token).append('=').append(compound.method_10546());
        }
    }

    /**
     * Tries the keys in order and writes the token once, for the first non-blank value. For
     * example, variant comes from "variant", else "Variant", else "Type".
     */
    private static void appendNbt(StringBuilder data, class_2487 tag, String token, String... keys) {
        for (String key : keys) {
            String value = nbtScalar(tag, key);
            if (value != null && !value.isBlank()) {
                data.append(' ').append(token).append('=').append(tokenValue(value));
                return;
            }
        }
    }

    /**
     * Tries readers in a fixed order (string, boolean, int, long, float, double) and returns the
     * first that yields a value. A present key that none of them reads comes back as the Base64 of
     * its toString(). Returns null for a null tag or a missing key.
     */
    private static String nbtScalar(class_2487 tag, String key) {
        if (tag == null || key == null || !tag.method_10545(key)) {
            return null;
        }
        String stringValue = tag.method_10558(key).orElse(null);
        if (stringValue != null) {
            return stringValue;
        }
        Boolean booleanValue = tag.method_10577(key).orElse(null);
        if (booleanValue != null) {
            return Boolean.toString(booleanValue);
        }
        Integer intValue = tag.method_10550(key).orElse(null);
        if (intValue != null) {
            return Integer.toString(intValue);
        }
        Long longValue = tag.method_10537(key).orElse(null);
        if (longValue != null) {
            return Long.toString(longValue);
        }
        Float floatValue = tag.method_10583(key).orElse(null);
        if (floatValue != null) {
            return Float.toString(floatValue);
        }
        Double doubleValue = tag.method_10574(key).orElse(null);
        if (doubleValue != null) {
            return Double.toString(doubleValue);
        }
        class_2520 value = tag.method_10580(key);
        return value == null ? null : encode(value.toString());
    }

    /**
     * Values containing a space are Base64-encoded so they cannot split the space-separated
     * record; all others are kept as they are.
     */
    private static String tokenValue(String value) {
        return value.indexOf(' ') >= 0 ? encode(value) : value;
    }

    /**
     * A RuntimeException from the adapter's save gives null, and the callers then skip both the
     * metadata and the nbt token.
     */
    private static class_2487 entityTag(class_1297 entity) {
        if (entity == null) {
            return null;
        }
        try {
            return FabricAdapters.get().saveEntity(entity);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Writes the tag with class_2507.method_10634 into memory and Base64-encodes the bytes. Any
     * IOException or RuntimeException yields null, so no nbt token is added.
     */
    private static String entityNbt(class_2487 tag) {
        if (tag == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            class_2507.method_10634(tag, bytes);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.toByteArray());
        } catch (IOException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Before-state of a frame or stand, with the actor and the queue-time position that the flush
     * uses when logging deltas.
     */
    private record PendingEntityInventory(
        String actor,
        class_1297 entity,
        String containerType,
        class_2338 pos,
        Map<FabricContainerEvents.EquipmentKey, class_1799> before
    ) {
    }

    /**
     * The pos and data fields are captured at queue time and are used when a non-stand,
     * non-crystal entity is logged as removed.
     */
    private record PendingEntityRemoval(
        String actor,
        class_1297 entity,
        class_2338 pos,
        String data
    ) {
    }

    /**
     * existingUuids is the snapshot taken at use time. The level must be the same object for
     * entityLoad to count a match.
     */
    private record PendingEntityPlacement(
        String actor,
        class_3218 level,
        class_2338 pos,
        Class<? extends class_1297> entityClass,
        Set<UUID> existingUuids
    ) {
    }
}
