package net.coreprotect.message;

import java.util.Objects;

import net.coreprotect.CoreProtect;
import net.coreprotect.fabric.adapter.FabricAdapters;
import net.coreprotect.language.Phrase;
import net.coreprotect.platform.FabricPlatformSender;
import net.coreprotect.platform.PlatformSender;
import net.coreprotect.util.GameProfiles;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Shared Minecraft chat-message formats. Static helpers used to produce consistently
 * styled output (prefix, header, separator, command-line shapes, italic hint text,
 * permission denial, etc.).
 *
 * <p>Colors are legacy section-sign formatting codes.
 */
public final class Messages {

    /**
     * Legacy code for the prefix's leading color; the char sequence goes with the CoreProtect name
     * in PREFIX and header titles.
     */
    public static final String DARK_AQUA = String.valueOf(new char[] { 167, 120, 167, 51, 167, 49, 167, 98, 167, 48, 167, 101, 167, 56 });

    public static final String WHITE = String.valueOf(new char[] { 167, 102 });

    public static final String GREY = String.valueOf(new char[] { 167, 55 });

    public static final String ITALIC = String.valueOf(new char[] { 167, 111 });

    public static final String UNDERLINE = String.valueOf(new char[] { 167, 110 });

    /** Strikethrough. */
    public static final String STRIKETHROUGH = String.valueOf(new char[] { 167, 109 });

    public static final String RESET = String.valueOf(new char[] { 167, 114 });

    public static final String GREEN = String.valueOf(new char[] { 167, 97 });

    public static final String YELLOW = String.valueOf(new char[] { 167, 101 });

    public static final String GOLD = String.valueOf(new char[] { 167, 54 });

    public static final String RED = String.valueOf(new char[] { 167, 99 });

    public static final String BOLD = String.valueOf(new char[] { 167, 108 });

    /** {@code CoreProtect } + {@link #WHITE} + {@code - } — the standard chat prefix. */
    public static final String PREFIX = DARK_AQUA + "CoreProtect " + WHITE + "- ";

    /**
     * Private so the class is never instantiated; all members are static.
     */
    private Messages() {
        // static helpers only
    }

    // ------------------------------------------------------------------------
    // Per-player message construction (delegates to Phrase.build for translation)
    // ------------------------------------------------------------------------

    /**
     * Translated phrase with positional variable substitution. Thin wrapper over
     * {@link Phrase#build(Phrase, String...)} kept for call-site symmetry with the rest
     * of this class.
     */
    public static String phrase(Phrase phrase, String... vars) {
        return Phrase.build(phrase, vars);
    }

    /** Translated phrase prefixed with {@link #PREFIX}. */
    public static String prefixed(Phrase phrase, String... vars) {
        return PREFIX + phrase(phrase, vars);
    }

    /** Like {@link #prefixed(Phrase, String...)} but takes a pre-built string. */
    public static String prefixed(String message) {
        return PREFIX + message;
    }

    /** Single-line section header: {@code ----- title -----} style. */
    public static String header(String title) {
        return WHITE + "----- " + DARK_AQUA + title + WHITE + " -----";
    }

    /** A subtle horizontal rule with no caption. */
    public static String separator() {
        return WHITE + "-----";
    }

    /**
     * {@code CommandName - Description} styled row.
     */
    public static String commandLine(String commandName, Phrase description, String... vars) {
        return DARK_AQUA + commandName + " " + WHITE + "- " + Phrase.build(description, vars);
    }

    /** Grey italic body text. */
    public static String italic(String message) {
        return GREY + ITALIC + message;
    }

    /** Standard “you do not have permission” response. */
    public static String noPermission() {
        return prefixed(Phrase.NO_PERMISSION);
    }

    /** Standard “the plugin is still initializing” response. */
    public static String coreNotReady() {
        return prefixed(Phrase.CORE_NOT_READY);
    }

    // ------------------------------------------------------------------------
    // Fabric-side ingame message fan-out
    // ------------------------------------------------------------------------

    /**
     * {@code sendGlobalMessage} for Fabric. A non-player initiator only receives the
     * message itself. For a player initiator the message is also written to the server
     * console and sent to every other online player with gamemaster permission.
     *
     * @param initiator the sending command source
     * @param message the body to broadcast, without the {@link #PREFIX}
     */
    public static void sendGlobalMessage(PlatformSender initiator, String message) {
        Objects.requireNonNull(initiator, "initiator");
        // A null message becomes an empty body, so every branch below can concatenate without a
        // null check.
        String safeMessage = Objects.requireNonNullElse(message, "");
        // A non-player source gets only its own bracketed copy, with no console echo and no
        // fan-out to other players.
        if (!initiator.isPlayer()) {
            initiator.sendMessage(DARK_AQUA + "[CoreProtect] " + WHITE + safeMessage);
            return;
        }

        CoreProtect plugin = CoreProtect.getInstance();
        // The plugin instance or its server can be null during startup or shutdown; then only the
        // initiator is told.
        MinecraftServer server = plugin == null ? null : plugin.server();
        if (server != null) {
            // The console line has its section-sign codes stripped so raw formatting characters do
            // not show up in the log.
            server.method_43496(class_2561.method_43470("[CoreProtect] " + stripLegacyColors(safeMessage)));

            String initiatorName = initiator.name();
            for (class_3222 player : server.method_3760().method_14571()) {
                if (player == null) {
                    continue;
                }
                String playerName = GameProfiles.name(player.method_7334());
                // The initiator is skipped by case-insensitive name match, because it receives its
                // own copy after the loop; a player with no name is never skipped.
                if (playerName != null && playerName.equalsIgnoreCase(initiatorName)) {
                    continue;
                }

                // Only players with gamemaster permission receive the broadcast; everyone else
                // online sees nothing.
                if (FabricAdapters.get().hasGamemasterPermission(player.method_64396())) {
                    FabricPlatformSender recipient = new FabricPlatformSender(player.method_64396());
                    recipient.sendMessage(prefixed(safeMessage));
                }
            }
        }

        // Runs even when the server is unavailable, so the initiator always gets the prefixed
        // message exactly once.
        initiator.sendMessage(prefixed(safeMessage));
    }

    private static String stripLegacyColors(String value) {
        // Removes each section sign together with the one character after it, e.g. "§aHi §fthere"
        // becomes "Hi there".
        return Objects.requireNonNullElse(value, "").replaceAll("§.", "");
    }

}
