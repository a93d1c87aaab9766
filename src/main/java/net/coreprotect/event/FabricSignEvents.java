/*
 * Records sign text and decoration changes as "sign" rows. Each row's data string carries an
 * action code, colours, glow, wax, face and eight Base64-encoded lines. Text edits are two-phase:
 * captureBefore stores a snapshot keyed by player, world, position and side, and logAfter removes
 * it and compares it with a fresh one, so captureBefore must run first for old text to be logged.
 * Decorations go through a queue instead: captureDecoration enqueues a timed snapshot, and
 * flushPendingDecorations compares entries at least 50 ms old. Breaks and placements read the sign
 * directly and write one row per side that has text.
 */
package net.coreprotect.event;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.services.CoreProtectRuntime;
import net.minecraft.class_1767;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2877;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8242;

public final class FabricSignEvents {

    /**
     * Values written as sign_action. Text edits produce a SIGN_BREAK/SIGN_PLACE pair, and
     * decoration changes end with SIGN_EDIT.
     */
    private static final int SIGN_BREAK = 0;
    private static final int SIGN_PLACE = 1;
    private static final int SIGN_EDIT = 2;

    /**
     * Filled by captureBefore and emptied by logAfter. A capture with no matching logAfter stays
     * here until the same key is captured again.
     */
    private static final Map<String, SignSnapshot> PENDING_EDITS = new ConcurrentHashMap<>();
    /**
     * Entries are appended in capture order. Flushing therefore stops at the first entry younger
     * than 50 ms.
     */
    private static final Queue<PendingDecoration> PENDING_DECORATIONS = new ConcurrentLinkedQueue<>();

    private FabricSignEvents() {
    }

    public static void captureBefore(class_3222 player, class_2877 packet) {
        if (!shouldLog(player, packet)) {
            return;
        }

        SignSnapshot snapshot = snapshot(player.method_51469(), packet.method_12510(), packet.method_49751());
        if (snapshot == null) {
            return;
        }

        // A second capture for the same key overwrites the earlier snapshot.
        PENDING_EDITS.put(key(player, packet), snapshot);
    }

    public static void logAfter(class_3222 player, class_2877 packet) {
        if (!shouldLog(player, packet)) {
            return;
        }

        String key = key(player, packet);
        // The entry is removed even when nothing gets logged, so each before snapshot is used at
        // most once.
        SignSnapshot before = PENDING_EDITS.remove(key);
        SignSnapshot after = snapshot(player.method_51469(), packet.method_12510(), packet.method_49751());
        if (after == null) {
            return;
        }
        // Identical before and after snapshots, such as unchanged text being resent, log nothing.
        if (before != null && before.sameContent(after)) {
            return;
        }

        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null) {
            return;
        }

        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        long now = System.currentTimeMillis();
        String world = FabricEventSupport.worldName(player.method_51469());
        class_2338 pos = packet.method_12510();
        // When old text exists, the change is logged as a break dated one second earlier plus a
        // place now, so the old row sorts first. logCompanionBlockPlace also records the block at
        // that position as placed.
        if (before != null && before.hasText()) {
            runtime.log(new LogEntry(now - 1000L, actor, "sign", world, pos.method_10263(), pos.method_10264(), pos.method_10260(), before.data(SIGN_BREAK)));
            logCompanionBlockPlace(runtime, player.method_51469(), actor, world, now, pos);
        }
        // A sign cleared to empty still gets a place row if it had text before, so the removal
        // shows. When there is no text before or after, nothing is written.
        if (after.hasText() || (before != null && before.hasText())) {
            runtime.log(new LogEntry(now, actor, "sign", world, pos.method_10263(), pos.method_10264(), pos.method_10260(), after.data(SIGN_PLACE)));
        }
    }

    public static void logPlaceAt(class_3218 level, String actor, class_2338 pos) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.signTextEnabled()
                || level == null || actor == null || actor.isBlank() || pos == null) {
            return;
        }

        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        long now = System.currentTimeMillis();
        String world = FabricEventSupport.worldName(level);
        // Each side gets its own row. Snapshots hold all eight lines but hasFaceText checks only
        // the chosen side, so text only on the back yields one row with face=1.
        for (boolean front : new boolean[] {true, false}) {
            SignSnapshot snapshot = snapshot(level, pos, front);
            if (snapshot != null && snapshot.hasFaceText()) {
                runtime.log(new LogEntry(now, actor, "sign", world, pos.method_10263(), pos.method_10264(), pos.method_10260(), snapshot.data(SIGN_PLACE)));
            }
        }
    }

    public static void captureDecoration(class_3222 player, class_2338 pos) {
        if (!shouldLogDecoration(player)) {
            return;
        }

        SignSnapshot before = snapshot(player.method_51469(), pos, true);
        if (before == null) {
            return;
        }

        // Only the front-side snapshot is taken here. logDecorationChange later picks the side to
        // report.
        PENDING_DECORATIONS.add(new PendingDecoration(player, pos.method_10062(), before, System.currentTimeMillis()));
    }

    public static void flushPendingDecorations() {
        long now = System.currentTimeMillis();
        PendingDecoration pending;
        // Polls in queue order. An entry under 50 ms old is put back at the tail and the loop
        // stops, leaving it and everything after it for a later call.
        while ((pending = PENDING_DECORATIONS.poll()) != null) {
            // Give the decoration at least 50 ms to be applied before comparing
            if (now - pending.time() < 50L) {
                PENDING_DECORATIONS.add(pending);
                break;
            }

            class_3222 player = pending.player();
            class_2338 pos = pending.pos();
            // Entries whose player, level or position is gone, or whose position fails
            // method_22340, are dropped without logging.
            if (player == null || pos == null || !(player.method_51469() instanceof class_3218 level) || !level.method_22340(pos)) {
                continue;
            }

            SignSnapshot after = snapshot(level, pos, true);
            // sameDecoration ignores text and face, so only colour, glow or wax changes reach
            // logDecorationChange.
            if (after == null || pending.before().sameDecoration(after)) {
                continue;
            }

            logDecorationChange(player, pos, pending.before(), after);
        }
    }

    public static void logBreakAt(class_3218 level, String actor, class_2338 pos) {
        // With no removed block entity, the text is read from the world at pos.
        logBreakAt(level, actor, pos, null);
    }

    /**
     * A player's break hands over the sign's block entity, which the game has already taken out
     * of the world, so its text is read from there; the other callers log before the block goes.
     */
    public static void logBreakAt(class_3218 level, String actor, class_2338 pos, class_2586 removed) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        if (runtime == null || config == null || !config.signTextEnabled()
                || level == null || actor == null || actor.isBlank() || pos == null) {
            return;
        }

        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        long now = System.currentTimeMillis();
        String world = FabricEventSupport.worldName(level);
        for (boolean front : new boolean[] {true, false}) {
            SignSnapshot snapshot = removed instanceof class_2625 ? snapshot(removed, front) : snapshot(level, pos, front);
            if (snapshot != null && snapshot.hasFaceText()) {
                runtime.log(new LogEntry(now, actor, "sign", world, pos.method_10263(), pos.method_10264(), pos.method_10260(), snapshot.data(SIGN_BREAK)));
            }
        }
    }

    private static void logDecorationChange(class_3222 player, class_2338 pos, SignSnapshot before, SignSnapshot after) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        if (runtime == null) {
            return;
        }

        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        long now = System.currentTimeMillis();
        String world = FabricEventSupport.worldName(player.method_51469());
        // A change to the back colour or back glow reports the back side, and anything else
        // reports the front. For example, glowing going from 1 to 3 turns backGlowing from false
        // to true, giving face=1.
        boolean front = !before.backDecorationChanged(after);
        SignSnapshot beforeSide = before.withFace(front);
        SignSnapshot afterSide = after.withFace(front);

        // hasText looks at all eight lines, not only the chosen side.
        if (beforeSide.hasText()) {
            runtime.log(new LogEntry(now - 1000L, actor, "sign", world, pos.method_10263(), pos.method_10264(), pos.method_10260(), beforeSide.data(SIGN_BREAK)));
        }
        logCompanionBlockPlace(runtime, player.method_51469(), actor, world, now, pos);
        // The SIGN_EDIT row is written even when neither snapshot had text.
        runtime.log(new LogEntry(now, actor, "sign", world, pos.method_10263(), pos.method_10264(), pos.method_10260(), afterSide.data(SIGN_EDIT)));
    }

    /**
     * Logs whatever block now stands at pos as placed, together with its block entity data. States
     * for which method_26215 is true are skipped, as are block types blacklisted for the actor.
     */
    private static void logCompanionBlockPlace(CoreProtectRuntime runtime, class_3218 level, String actor, String world, long now, class_2338 pos) {
        if (runtime == null || level == null || actor == null || actor.isBlank() || world == null || world.isBlank() || pos == null) {
            return;
        }

        class_2680 state = level.method_8320(pos);
        if (state == null || state.method_26215()) {
            return;
        }
        if (FabricEventSupport.isBlacklisted(runtime, actor, FabricEventSupport.blockType(state))) {
            return;
        }

        runtime.log(new LogEntry(now, actor, "block_place", world, pos.method_10263(), pos.method_10264(), pos.method_10260(), FabricEventSupport.blockData(state, level.method_8321(pos))));
    }

    private static boolean shouldLogDecoration(class_3222 player) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, player == null ? null : player.method_51469());
        return runtime != null && config != null && config.signTextEnabled()
                && player != null;
    }

    private static boolean shouldLog(class_3222 player, class_2877 packet) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, player == null ? null : player.method_51469());
        return runtime != null && config != null && config.signTextEnabled()
                && player != null && packet != null;
    }

    /**
     * Returns null when method_22340 fails or no class_2625 block entity is there. Callers treat
     * null as nothing to log.
     */
    private static SignSnapshot snapshot(class_3218 level, class_2338 pos, boolean front) {
        if (level == null || pos == null || !level.method_22340(pos)) {
            return null;
        }

        return snapshot(level.method_8321(pos), front);
    }

    private static SignSnapshot snapshot(class_2586 blockEntity, boolean front) {
        if (!(blockEntity instanceof class_2625 sign)) {
            return null;
        }

        class_8242 text = sign.method_49853();
        class_8242 backText = sign.method_49854();
        // Fixed layout: indexes 0-3 hold the front lines and 4-7 the back, matching line_1 to
        // line_8 in data().
        String[] lines = new String[8];
        copyLines(text, lines, 0);
        copyLines(backText, lines, 4);
        return new SignSnapshot(lines,
                color(text.method_49872()),
                color(backText.method_49872()),
                signData(text.method_49856(), backText.method_49856()),
                sign.method_49855() ? 1 : 0,
                front ? 0 : 1);
    }

    private static void copyLines(class_8242 text, String[] lines, int offset) {
        for (int index = 0; index < 4; index++) {
            class_2561 value = text.method_49859(index, false);
            // A missing line is stored as an empty string, so arrays compare and encode without
            // nulls.
            lines[offset + index] = value == null ? "" : value.getString();
        }
    }

    private static int color(class_1767 color) {
        return color == null ? 0 : color.method_16357();
    }

    /**
     * Packs the two flags into 0-3, with front as 1 and back as 2. For example, back only gives 2
     * and both give 3; backGlowing depends on this coding.
     */
    private static int signData(boolean front, boolean back) {
        if (front && back) {
            return 3;
        }
        if (back) {
            return 2;
        }
        if (front) {
            return 1;
        }
        return 0;
    }

    /**
     * The key ends with the packet's side flag, so front and back edits at one position are
     * tracked separately.
     */
    private static String key(class_3222 player, class_2877 packet) {
        class_2338 pos = packet.method_12510();
        return player.method_5845() + "|" + FabricEventSupport.worldName(player.method_51469()) + "|" + pos.method_10263() + "|" + pos.method_10264() + "|" + pos.method_10260() + "|" + packet.method_49751();
    }

    /**
     * Holds both sides at once. face only selects which side hasFaceText checks and which side
     * data() labels.
     */
    private record SignSnapshot(String[] lines, int color, int colorSecondary, int glowing, int waxed, int face) {
        /**
         * Compares colours, glow and wax only, ignoring text lines and face.
         */
        boolean sameDecoration(SignSnapshot other) {
            return other != null
                    && color == other.color
                    && colorSecondary == other.colorSecondary
                    && glowing == other.glowing
                    && waxed == other.waxed;
        }

        boolean backDecorationChanged(SignSnapshot other) {
            return other == null
                    || colorSecondary != other.colorSecondary
                    || backGlowing() != other.backGlowing();
        }

        boolean backGlowing() {
            return glowing == 2 || glowing == 3;
        }

        /**
         * Returns this when the face already matches. Otherwise it returns a copy that shares the
         * same lines array.
         */
        SignSnapshot withFace(boolean front) {
            return face == (front ? 0 : 1)
                    ? this
                    : new SignSnapshot(lines, color, colorSecondary, glowing, waxed, front ? 0 : 1);
        }

        /**
         * Arrays.equals is needed because a record's generated equals compares array references.
         */
        boolean sameContent(SignSnapshot other) {
            return other != null
                    && color == other.color
                    && colorSecondary == other.colorSecondary
                    && glowing == other.glowing
                    && waxed == other.waxed
                    && face == other.face
                    && Arrays.equals(lines, other.lines);
        }

        boolean hasText() {
            for (String line : lines) {
                if (line != null && !line.isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Only this row's side counts: lines 1-4 for the front, 5-8 for the back.
         */
        boolean hasFaceText() {
            int start = face == 0 ? 0 : 4;
            for (int index = start; index < start + 4; index++) {
                if (lines[index] != null && !lines[index].isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Produces space-separated key=value pairs, e.g. "type=sign sign_action=2 color=0 ...
         * face=0 line_1=... line_8=...". Lines are Base64-encoded so spaces or "=" in sign text
         * cannot break the format.
         */
        String data(int action) {
            StringBuilder output = new StringBuilder()
                    .append("type=sign")
                    .append(" sign_action=").append(action)
                    .append(" color=").append(color)
                    .append(" color_secondary=").append(colorSecondary)
                    .append(" glowing=").append(glowing)
                    .append(" waxed=").append(waxed)
                    .append(" face=").append(face);
            for (int index = 0; index < lines.length; index++) {
                output.append(" line_").append(index + 1)
                        .append("=").append(encode(Objects.requireNonNullElse(lines[index], "")));
            }
            return output.toString();
        }

        /**
         * Uses the URL-safe alphabet without padding. For example, "Hi" encodes as "SGk".
         */
        private static String encode(String value) {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(value.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Keeps the player so the flush can look up that player's current level when it compares.
     */
    private record PendingDecoration(class_3222 player, class_2338 pos, SignSnapshot before, long time) {
    }
}
