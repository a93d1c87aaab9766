package net.coreprotect.language;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every chat and log message of the mod. The texts live in {@link Language}; {@link #build} fills
 * them in.
 *
 * <p>Text syntax: {@code {0}}, {@code {1}} ... are the values in order; a group such as
 * {@code {placed|broke}} holds alternatives, and the k-th selector argument ({@code "{1}"},
 * {@code "{2}"} ...) picks one alternative of the k-th group. Without a selector the first
 * alternative is used.
 */
public enum Phrase {

    ACTION_NOT_SUPPORTED,
    CHECK_CONFIG,
    COMMAND_CONSOLE,
    COMMAND_NOT_FOUND,
    COMMAND_PLAYERS,
    COMMAND_THROTTLED,
    CONSUMER_ERROR,
    CONSUMER_TOGGLED,
    CONTAINER_HEADER,
    CORE_NOT_READY,
    DATABASE_BUSY,
    DATABASE_LOCKED_1,
    DATABASE_LOCKED_2,
    DATABASE_LOCKED_3,
    DATABASE_LOCKED_4,
    DATABASE_UNREACHABLE,
    DEVELOPMENT_BRANCH,
    DONATION_KEY_REQUIRED,
    ENABLE_FAILED,
    ENABLE_SUCCESS,
    ENJOY_COREPROTECT,
    FINISHING_LOGGING,
    GLOBAL_LOOKUP,
    INCOMPATIBLE_ACTION,
    INTEGRATION_ERROR,
    INTEGRATION_SUCCESS,
    INTERACTIONS_HEADER,
    INVALID_ACTION,
    INVALID_CONTAINER,
    INVALID_DONATION_KEY,
    INVALID_INCLUDE_COMBO,
    INVALID_PARAMETER,
    INVALID_RADIUS,
    INVALID_SELECTION,
    INVALID_TIME_RANGE,
    INVALID_USERNAME,
    INVALID_WORLD,
    LATEST_VERSION,
    LINK_DISCORD,
    LINK_DOWNLOAD,
    LOGGING_ITEMS,
    LOGGING_TIME_LIMIT,
    LOOKUP_BLOCK,
    LOOKUP_CONTAINER,
    LOOKUP_FAILED,
    LOOKUP_HEADER,
    LOOKUP_INTERACTION,
    LOOKUP_ITEM,
    LOOKUP_LOGIN,
    LOOKUP_PAGE,
    LOOKUP_PREVIOUS_MISSING,
    LOOKUP_PROJECTILE,
    LOOKUP_ROWS_FOUND,
    LOOKUP_SEARCHING,
    LOOKUP_STORAGE,
    LOOKUP_TIME,
    LOOKUP_USERNAME,
    MAXIMUM_RADIUS,
    MISSING_ACTION_USER,
    MISSING_LOOKUP_TIME,
    MISSING_LOOKUP_USER,
    MISSING_PARAMETERS,
    NETWORK_CONNECTION,
    NO_DATA,
    NO_DATA_LOCATION,
    NO_PERMISSION,
    NO_RESULTS,
    NO_RESULTS_PAGE,
    PATCH_PROCESSING,
    PATCH_STARTED,
    PATCH_SUCCESS,
    PURGE_ABORTED,
    PURGE_ERROR,
    PURGE_FAILED,
    PURGE_IN_PROGRESS,
    PURGE_MINIMUM_TIME,
    PURGE_NOTICE_1,
    PURGE_NOTICE_2,
    PURGE_OPTIMIZING,
    PURGE_PROCESSING,
    PURGE_REPAIRING,
    PURGE_ROWS,
    PURGE_STARTED,
    PURGE_SUCCESS,
    ROLLBACK_INCLUDE,
    SIGN_HEADER,
    TELEPORT_PLAYERS,
    TIME_UNITS,
    UPDATE_ERROR,
    UPDATE_HEADER,
    UPDATE_NOTICE,
    UPGRADE_IN_PROGRESS,
    USER_NOT_FOUND,
    USING_MYSQL,
    USING_SQLITE,
    VERSION_NOTICE,
    WORLD_NOT_FOUND,
    HELP_HEADER,
    HELP_DETAILS,
    HELP_HELP,
    HELP_INSPECT,
    HELP_ROLLBACK,
    HELP_RESTORE,
    HELP_UNDO,
    HELP_APPLY,
    HELP_CANCEL,
    HELP_LOOKUP,
    HELP_PAGE,
    HELP_NEAR,
    HELP_PURGE,
    HELP_RELOAD,
    HELP_TELEPORT,
    HELP_CONSUMER,
    HELP_NETWORK_DEBUG,
    HELP_MIGRATE_DB,
    HELP_STATUS,
    HELP_PARAM_USER,
    HELP_PARAM_TIME,
    HELP_PARAM_RADIUS,
    HELP_PARAM_ACTION,
    HELP_PARAM_INCLUDE,
    HELP_PARAM_EXCLUDE,
    HELP_PARAM_FILTER,
    HELP_PARAM_COUNT,
    HELP_PARAM_PAGE,
    HELP_PURGE_RADIUS,
    HELP_PURGE_INCLUDE,
    HELP_PURGE_OPTIMIZE,
    INSPECT_PLAYERS,
    INSPECT_TOGGLED,
    RELOAD_SUCCESS,
    RELOAD_FAILED,
    STATUS_HEADER,
    STATUS_VERSION,
    STATUS_DATABASE,
    STATUS_CONSUMER,
    STATUS_AUTO_PURGE,
    STATUS_WORLDEDIT,
    NETWORK_DEBUG_STATUS,
    NETWORK_DEBUG_CHANNEL,
    INVALID_TYPE,
    VERSION_REQUIRED,
    LANGUAGE_LOAD_FAILED,
    INTERNAL_ERROR,
    SHUTDOWN_FAILED,
    DISABLE_SUCCESS,
    ROLLBACK_STARTED,
    ROLLBACK_COMPLETED,
    ROLLBACK_CHANGED,
    ROLLBACK_LENGTH,
    ROLLBACK_PREVIEW,
    ROLLBACK_PREVIEW_NONE,
    ROLLBACK_PREVIEW_CANCELLED,
    ROLLBACK_PREVIEW_PLAYERS,
    ROLLBACK_UNDO_NONE;

    /** An argument that is exactly a selector such as {@code {2}}. */
    private static final Pattern SELECTOR = Pattern.compile("\\{(\\d+)\\}");
    /** An argument that holds only colour codes, taken as the highlight colour of the values. */
    private static final Pattern COLOUR_ONLY = Pattern.compile("(?:§[0-9a-fk-orx])+");
    /** A value placeholder or an alternatives group in a text. */
    private static final Pattern TOKEN = Pattern.compile("\\{([^{}]*)\\}");
    /**
     * Each coloured value is followed by this code, so the text after a value is white again.
     */
    private static final String WHITE = "§f";

    /**
     * The text of the phrase with the arguments filled in. A first argument made only of colour
     * codes colours the values; arguments that are exactly {@code "{n}"} are selectors; every
     * other argument is a value.
     */
    public static String build(Phrase phrase, String... args) {
        String text = Language.text(phrase);
        String colour = null;
        List<Integer> selectors = new ArrayList<>();
        List<String> values = new ArrayList<>();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                // A null argument becomes an empty value and still takes its position.
                String arg = args[i] == null ? "" : args[i];
                Matcher selector = SELECTOR.matcher(arg);
                // Selectors are checked first, so an argument of exactly "{1}" can never be passed
                // as a value.
                if (selector.matches()) {
                    selectors.add(Integer.parseInt(selector.group(1)));
                } else if (i == 0 && args.length > 1 && COLOUR_ONLY.matcher(arg).matches()) {
                    // The colour only applies in first place with more arguments after it, so a
                    // lone "§a" is a value. It is not counted as a value: with ("§a", "Steve"),
                    // {0} becomes "§aSteve§f".
                    colour = arg;
                } else {
                    values.add(arg);
                }
            }
        }

        StringBuilder out = new StringBuilder();
        Matcher token = TOKEN.matcher(text);
        // Counts only alternative groups, so the k-th group takes the k-th selector however many
        // placeholders lie between.
        int group = 0;
        int last = 0;
        while (token.find()) {
            out.append(text, last, token.start());
            String body = token.group(1);
            if (body.contains("|")) {
                // The -1 limit keeps an empty last alternative, so "{s|}" has two: "s" and "".
                String[] alternatives = body.split("\\|", -1);
                // Selectors are 1-based, and a group with no selector takes its first alternative.
                int pick = group < selectors.size() ? selectors.get(group) : 1;
                group++;
                // Out-of-range picks are clamped. With {placed|broke}, "{2}" gives "broke", "{9}"
                // gives "broke" and "{0}" gives "placed".
                out.append(alternatives[Math.max(0, Math.min(alternatives.length, pick) - 1)]);
            } else if (body.matches("\\d+") && Integer.parseInt(body) < values.size()) {
                // A placeholder with no matching value, such as "{2}" with two values, or an empty
                // "{}" is kept as written.
                String value = values.get(Integer.parseInt(body));
                out.append(colour == null ? value : colour + value + WHITE);
            } else {
                out.append(token.group());
            }
            last = token.end();
        }
        out.append(text.substring(last));
        return out.toString();
    }

    /**
     * The alternative that a selector picks from the first group of the phrase, such as
     * "placed" for {@code LOOKUP_BLOCK} and {@code "{1}"}; the whole text when it has no group.
     */
    public static String selector(Phrase phrase, String selector) {
        String text = Language.text(phrase);
        Matcher token = TOKEN.matcher(text);
        while (token.find()) {
            String body = token.group(1);
            if (body.contains("|")) {
                String[] alternatives = body.split("\\|", -1);
                // A null or non-selector argument picks the first alternative. Only the first
                // group counts; placeholders before it are passed over.
                Matcher pick = SELECTOR.matcher(selector == null ? "" : selector);
                int index = pick.matches() ? Integer.parseInt(pick.group(1)) : 1;
                return alternatives[Math.max(0, Math.min(alternatives.length, index) - 1)];
            }
        }
        return text;
    }
}
