/*
 * Turns player chat, commands, joins, leaves and cake bites into LogEntry rows passed to
 * runtime.log. register hooks chat, join and disconnect events, while logChatPacket, logCommand,
 * logRemainingLogoutSessions and onCakeFoodLevelChange are public entry points for other callers.
 * Chat from either path and commands all end in logPlayerMessage, which drops blacklisted actors
 * and players with no block position. Sessions build their own key=value data string. Cake bites
 * pair a cached pre-bite entry from InteractCache with the block state read one server task later.
 */
package net.coreprotect.event;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.database.InteractCache;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.ErrorReporter;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2272;
import net.minecraft.class_2338;
import net.minecraft.class_2556;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7471;
import net.minecraft.server.MinecraftServer;

public final class FabricPlayerEvents {

    private FabricPlayerEvents() {
    }

    public static void register() {
        ServerMessageEvents.CHAT_MESSAGE.register(FabricPlayerEvents::logChat);
        // Join and disconnect share logSession, and only the action word differs. That word ends
        // up in the session_action field.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> logSession(handler.field_14140, "login"));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> logSession(handler.field_14140, "logout"));
    }

    /**
     * Writes a logout row for each player in method_3760().method_14571(), so sessions still open
     * at that moment get a closing entry. A null server logs nothing.
     */
    public static void logRemainingLogoutSessions(MinecraftServer server) {
        if (server == null) {
            return;
        }

        for (class_3222 player : server.method_3760().method_14571()) {
            logSession(player, "logout");
        }
    }

    /**
     * Config is resolved from the player's level, so a null player becomes a null level instead of
     * being dereferenced. The combined check below then drops the event.
     */
    private static void logChat(class_7471 message, class_3222 player, class_2556.class_7602 bound) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, player == null ? null : player.method_51469());
        if (runtime == null || config == null || !config.playerMessagesEnabled() || player == null || message == null) {
            return;
        }

        // Cancelled-chat mode logs from the packet instead, so skip the event here
        if (config.logCancelledChat()) {
            return;
        }

        String content = message.method_44862();
        // Text starting with a slash is skipped so commands are not also stored as chat.
        if (content == null || content.isBlank() || content.startsWith("/")) {
            return;
        }

        logPlayerMessage(runtime, player, "chat", content);
    }

    /**
     * This is the counterpart of logChat and runs only when logCancelledChat is on, while logChat
     * returns in that case. For any one configuration the two paths therefore never both log chat.
     */
    public static void logChatPacket(class_3222 player, String message) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, player == null ? null : player.method_51469());
        if (runtime == null || config == null || !config.playerMessagesEnabled() || !config.logCancelledChat() || player == null || message == null) {
            return;
        }

        // Unlike logChat, the packet text is trimmed first. For example, "  hi " is stored as "hi"
        // and an all-space message is dropped.
        String content = message.trim();
        if (content.isBlank() || content.startsWith("/")) {
            return;
        }

        logPlayerMessage(runtime, player, "chat", content);
    }

    public static void logCommand(class_3222 player, String command) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, player == null ? null : player.method_51469());
        if (runtime == null || config == null || !config.playerCommandsEnabled() || player == null || command == null) {
            return;
        }

        String content = command.trim();
        if (content.isBlank()) {
            return;
        }

        // Adds a leading slash before the blacklist check so both forms are matched and stored
        // alike. For example, "tp a b" becomes "/tp a b".
        if (!content.startsWith("/")) {
            content = "/" + content;
        }

        if (runtime.blacklist().isCommandBlacklisted(content)) {
            return;
        }

        // parseEntityKills only sees commands that passed the blacklist. It runs even if
        // logPlayerMessage later drops the actor or finds no position.
        FabricEntityEvents.parseEntityKills(content);
        logPlayerMessage(runtime, player, "command", content);
    }

    /**
     * Shared tail for chat and commands. The row is stamped with the current time and the player's
     * world and block position, and the message text is its data.
     */
    private static void logPlayerMessage(CoreProtectRuntime runtime, class_3222 player, String action, String message) {
        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        class_2338 pos = FabricEventSupport.playerBlockPos(player);
        if (pos == null) {
            return;
        }

        runtime.log(new LogEntry(
                System.currentTimeMillis(),
                actor,
                action,
                FabricEventSupport.worldName(player.method_51469()),
                pos.method_10263(),
                pos.method_10264(),
                pos.method_10260(),
                message));
    }

    private static void logSession(class_3222 player, String sessionAction) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, player == null ? null : player.method_51469());
        if (runtime == null || config == null || player == null || !config.playerSessionsEnabled()) {
            return;
        }

        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        class_2338 pos = FabricEventSupport.playerBlockPos(player);
        if (pos == null) {
            return;
        }

        // A missing UUID is written as an empty value rather than throwing.
        String uuid = player.method_5667() == null ? "" : player.method_5667().toString();
        // Example result: "session_action=login uuid=<id> record_username=true". The username
        // setting is copied into every session row.
        String data = "session_action=" + sessionAction
                + " uuid=" + uuid
                + " record_username=" + config.playerUsernamesEnabled();
        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "session", FabricEventSupport.worldName(player.method_51469()), pos.method_10263(), pos.method_10264(), pos.method_10260(), data));
    }

    /**
     * The cached entry is taken before any check runs, so a bite whose later checks fail is not
     * processed.
     */
    public static void onCakeFoodLevelChange(class_3222 player) {
        InteractCache.CakeEntry entry = InteractCache.consumeCake(player);
        if (entry == null || player == null || player.method_51469().method_8608()) {
            return;
        }

        if (!(player.method_51469() instanceof class_3218 level) || level.method_8503() == null) {
            return;
        }

        // Defer so the block state reflects the bite
        level.method_8503().execute(() -> processCakeBite(player, entry));
    }

    /**
     * Runs as a server task, where exceptions are handed to ErrorReporter instead of escaping into
     * the task queue.
     */
    private static void processCakeBite(class_3222 player, InteractCache.CakeEntry entry) {
        try {
            if (!(player.method_51469() instanceof class_3218 level)) {
                return;
            }
            CoreProtectRuntime runtime = FabricEventSupport.runtime();
            CoreProtectConfig config = FabricEventSupport.config(runtime, level);
            if (runtime == null || config == null || !config.blockBreakEnabled()) {
                return;
            }

            class_2338 pos = entry.pos();
            class_2680 oldState = entry.state();
            class_2680 newState = level.method_8320(pos);
            // If the state is unchanged the bite did not alter the block, so nothing is logged.
            if (oldState == null || newState == null || oldState.equals(newState)) {
                return;
            }

            String actor = FabricEventSupport.actor(player);
            if (FabricEventSupport.isBlacklisted(runtime, actor)) {
                return;
            }

            String world = FabricEventSupport.worldName(level);
            long now = System.currentTimeMillis();
            // The pre-bite state is logged as a break. If the new state still matches
            // class_2246.field_10183, has the class_2272.field_10739 property and placements are
            // enabled, it is also logged as a place with the same timestamp. A bite then reads as
            // one state replacing another.
            runtime.log(new LogEntry(now, actor, "block_break", world, pos.method_10263(), pos.method_10264(), pos.method_10260(), FabricEventSupport.blockData(oldState)));

            if (newState.method_27852(class_2246.field_10183) && newState.method_28498(class_2272.field_10739) && config.blockPlaceEnabled()) {
                runtime.log(new LogEntry(now, actor, "block_place", world, pos.method_10263(), pos.method_10264(), pos.method_10260(), FabricEventSupport.blockData(newState)));
            }
        } catch (Exception exception) {
            ErrorReporter.report(exception);
        }
    }
}
