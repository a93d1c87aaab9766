/*
 * Keeps one table of message texts per Phrase and swaps it whole through a volatile field.
 * DEFAULTS is built once, during class initialization, from the English strings in defaults() and
 * is also the starting table. overlay copies the defaults and lays translated entries over the
 * copy, while loadPhrases points back at DEFAULTS; both only reassign the field and never edit a
 * table a reader may hold. text reads whichever table is current and falls back to the constant's
 * name when the phrase has no entry or a null text.
 */
package net.coreprotect.language;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the text of every {@link Phrase}. {@link #loadPhrases()} installs the built-in English
 * texts; {@link LanguageService} may overlay translated ones afterwards.
 */
public final class Language {

    /**
     * Declared above texts on purpose: static fields initialize in source order, so texts =
     * DEFAULTS reads a filled map. With the two swapped, texts would start as null and the first
     * text() call before any loadPhrases or overlay would throw a NullPointerException. DEFAULTS
     * itself is never written after defaults() returns; loadPhrases and overlay only read it or
     * share it.
     */
    private static final Map<Phrase, String> DEFAULTS = defaults();

    // Replaced as a whole, never changed in place, so readers on other threads always see a
    // complete table.
    private static volatile Map<Phrase, String> texts = DEFAULTS;

    /**
     * Private and empty because every member is static; the class only holds the shared table.
     */
    private Language() {
    }

    /** Installs the built-in English texts, dropping any overlay loaded before. */
    public static void loadPhrases() {
        // Reuses the same DEFAULTS instance rather than a copy, which works only because nothing
        // writes to the current table.
        texts = DEFAULTS;
    }

    /** The current text of the phrase; its name when no text is known. */
    static String text(Phrase phrase) {
        // Reads the volatile field once, so the lookup uses one consistent table even if overlay
        // swaps it at the same moment.
        String text = texts.get(phrase);
        // A Phrase constant with no put in defaults(), or a translation that maps it to null
        // (EnumMap allows null values), shows its constant name, for example "LOOKUP_PAGE",
        // instead of throwing.
        return text == null ? phrase.name() : text;
    }

    /** Replaces the texts named in the overlay and keeps the English text of every other phrase. */
    static void overlay(Map<Phrase, String> translated) {
        // A fresh copy, so the overlay never changes DEFAULTS, and a later loadPhrases still
        // restores the untouched English texts.
        Map<Phrase, String> merged = new EnumMap<>(DEFAULTS);
        // Runs after the copy so translations win: if both hold HELP_PAGE, the translated text
        // replaces the English one, while a phrase the translation omits keeps its English text.
        merged.putAll(translated);
        // Published only after merged is complete; assigning merged to texts first and filling it
        // afterwards would let another thread read a half-built table.
        texts = merged;
    }

    /**
     * Builds the English table. The texts keep their placeholders as written: {0} and {1} are
     * numbered arguments and {a|b} lists alternatives; this class fills in neither.
     */
    private static Map<Phrase, String> defaults() {
        // An EnumMap keeps the entries in Phrase declaration order whatever order the puts below
        // use, so new lines can go anywhere in this method.
        Map<Phrase, String> map = new EnumMap<>(Phrase.class);
        map.put(Phrase.ACTION_NOT_SUPPORTED, "That action is not supported by this command.");
        map.put(Phrase.CHECK_CONFIG, "Please check config.yml");
        map.put(Phrase.COMMAND_CONSOLE, "Please run this command from the console.");
        map.put(Phrase.COMMAND_NOT_FOUND, "Command {0} not found.");
        map.put(Phrase.COMMAND_PLAYERS, "A radius lookup can only be run by a player in the game.");
        map.put(Phrase.COMMAND_THROTTLED, "Please wait a moment before trying again.");
        // A text may hold only a choice and no numbered argument; here the caller's selection
        // alone decides between "paused" and "resumed".
        map.put(Phrase.CONSUMER_ERROR, "The consumer is already {paused|resumed}.");
        map.put(Phrase.CONSUMER_TOGGLED, "The consumer has been {paused|resumed}.");
        map.put(Phrase.CONTAINER_HEADER, "Container Transactions");
        map.put(Phrase.CORE_NOT_READY, "CoreProtect is not ready yet. Please try again in a moment.");
        map.put(Phrase.DATABASE_BUSY, "The database is busy. Please try again later.");
        // The wait length is fixed inside the text, so it does not follow any other setting.
        map.put(Phrase.DATABASE_LOCKED_1, "The database is in use by another server. Waiting up to 15 seconds...");
        map.put(Phrase.DATABASE_LOCKED_2, "The database is still in use by another server. Startup stopped.");
        map.put(Phrase.DATABASE_LOCKED_3, "Two servers must not write to the same database at the same time.");
        // The inner quotes are escaped Java quotes, so the shown text is set "database-lock:
        // false" in config.yml, matching the key of the default config file.
        map.put(Phrase.DATABASE_LOCKED_4, "If no other server uses it, set \"database-lock: false\" in config.yml.");
        map.put(Phrase.DATABASE_UNREACHABLE, "The database is unreachable. The remaining data could not be saved.");
        map.put(Phrase.DEVELOPMENT_BRANCH, "Development build: the database is older than this build and was not patched.");
        map.put(Phrase.DONATION_KEY_REQUIRED, "A valid donation key is required for this command.");
        map.put(Phrase.ENABLE_FAILED, "{0} was unable to start.");
        map.put(Phrase.ENABLE_SUCCESS, "{0} has been enabled.");
        map.put(Phrase.ENJOY_COREPROTECT, "Enjoying {0}? Join the community on Discord.");
        map.put(Phrase.FINISHING_LOGGING, "Finishing data logging. Please wait...");
        map.put(Phrase.GLOBAL_LOOKUP, "Use \"r:#global\" to search every world.");
        map.put(Phrase.INCOMPATIBLE_ACTION, "\"{0}\" can't be used with that action.");
        map.put(Phrase.INTEGRATION_ERROR, "Unable to {enable|disable} {0} logging.");
        map.put(Phrase.INTEGRATION_SUCCESS, "{0} logging {enabled|disabled}.");
        map.put(Phrase.INTERACTIONS_HEADER, "Player Interactions");
        map.put(Phrase.INVALID_ACTION, "That is not a valid action.");
        map.put(Phrase.INVALID_CONTAINER, "No container found. Inspect a container first.");
        map.put(Phrase.INVALID_DONATION_KEY, "The donation key is not valid.");
        map.put(Phrase.INVALID_INCLUDE_COMBO, "Entity types can only be used with the kill action.");
        map.put(Phrase.INVALID_PARAMETER, "Invalid parameter \"{0}\".");
        map.put(Phrase.INVALID_RADIUS, "Please enter a valid radius.");
        map.put(Phrase.INVALID_SELECTION, "No {0} selection found.");
        map.put(Phrase.INVALID_TIME_RANGE, "Invalid time range. Please enter the older time first, for example {0}.");
        map.put(Phrase.INVALID_USERNAME, "\"{0}\" can't be used as a user for this lookup.");
        map.put(Phrase.INVALID_WORLD, "Please specify a valid world.");
        map.put(Phrase.LATEST_VERSION, "latest version: {0}");
        map.put(Phrase.LINK_DISCORD, "Discord: {0}");
        map.put(Phrase.LINK_DOWNLOAD, "Download: {0}");
        map.put(Phrase.LOGGING_ITEMS, "{0} items left to log. Please wait...");
        map.put(Phrase.LOGGING_TIME_LIMIT, "Logging time limit reached. Some data was not saved.");
        // Two numbered arguments around one choice: with {0} as a user, the choice set to its
        // first option and {1} as a block type, the text reads "<user> placed <block>."
        map.put(Phrase.LOOKUP_BLOCK, "{0} {placed|broke} {1}.");
        map.put(Phrase.LOOKUP_CONTAINER, "{0} {added|removed} {1} {2}.");
        map.put(Phrase.LOOKUP_FAILED, "Lookup failed: {0}");
        // {0} sits directly before "Lookup Results" with no space, so whatever is passed as the
        // argument is joined to the header text exactly as given.
        map.put(Phrase.LOOKUP_HEADER, "{0}Lookup Results");
        map.put(Phrase.LOOKUP_INTERACTION, "{0} {clicked|killed} {1}.");
        map.put(Phrase.LOOKUP_ITEM, "{0} {picked up|dropped} {1} {2}.");
        map.put(Phrase.LOOKUP_LOGIN, "{0} {logged in|logged out}.");
        map.put(Phrase.LOOKUP_PAGE, "Page {0}");
        map.put(Phrase.LOOKUP_PREVIOUS_MISSING, "No previous lookup found. Please run a lookup first.");
        map.put(Phrase.LOOKUP_PROJECTILE, "{0} {threw|shot} {1} {2}.");
        map.put(Phrase.LOOKUP_ROWS_FOUND, "{0} {row|rows} found.");
        map.put(Phrase.LOOKUP_SEARCHING, "Searching. Please wait...");
        map.put(Phrase.LOOKUP_STORAGE, "{0} {deposited|withdrew} {1} {2}.");
        map.put(Phrase.LOOKUP_TIME, "{0} ago");
        map.put(Phrase.LOOKUP_USERNAME, "{0} logged in as {1}.");
        map.put(Phrase.MAXIMUM_RADIUS, "The maximum {lookup|rollback|restore} radius is {0}.");
        map.put(Phrase.MISSING_ACTION_USER, "Please specify a user for this action.");
        map.put(Phrase.MISSING_LOOKUP_TIME, "Please specify the time to {look up|roll back|restore}.");
        map.put(Phrase.MISSING_LOOKUP_USER, "Please specify a {user or block type|user, block type or radius}.");
        map.put(Phrase.MISSING_PARAMETERS, "Missing parameters. Usage: {0}");
        // A choice option may contain spaces and parentheses; the second option here is the whole
        // phrase "was refused (protocol mismatch)".
        map.put(Phrase.NETWORK_CONNECTION, "{0} {connected|was refused (protocol mismatch)} using {1} {2}.");
        map.put(Phrase.NO_DATA, "No data found for {0}.");
        map.put(Phrase.NO_DATA_LOCATION, "No data found at this location.");
        map.put(Phrase.NO_PERMISSION, "You do not have permission to do that.");
        map.put(Phrase.NO_RESULTS, "No results found.");
        map.put(Phrase.NO_RESULTS_PAGE, "No results found on that page.");
        map.put(Phrase.PATCH_PROCESSING, "Database patches applied.");
        map.put(Phrase.PATCH_STARTED, "Applying database patch {0}...");
        map.put(Phrase.PATCH_SUCCESS, "Database upgraded to {0}.");
        map.put(Phrase.PURGE_ABORTED, "The purge was aborted.");
        map.put(Phrase.PURGE_ERROR, "Unable to copy the {0} table.");
        map.put(Phrase.PURGE_FAILED, "The purge failed. Please try again later.");
        map.put(Phrase.PURGE_IN_PROGRESS, "A purge is in progress. Please try again later.");
        map.put(Phrase.PURGE_MINIMUM_TIME, "You can only purge data older than {0} {days|hours}.");
        map.put(Phrase.PURGE_NOTICE_1, "This may take some time.");
        map.put(Phrase.PURGE_NOTICE_2, "Please do not restart the server until it has finished.");
        map.put(Phrase.PURGE_OPTIMIZING, "Optimizing the database. Please wait...");
        map.put(Phrase.PURGE_PROCESSING, "Processing {0}...");
        map.put(Phrase.PURGE_REPAIRING, "Trying to repair it. This may take some time...");
        map.put(Phrase.PURGE_ROWS, "{0} {row|rows} of data removed.");
        map.put(Phrase.PURGE_STARTED, "Data purge started for {0}.");
        map.put(Phrase.PURGE_SUCCESS, "Data purge finished.");
        // Three separate choice groups in one text, each selected on its own, followed by the
        // numbered argument.
        map.put(Phrase.ROLLBACK_INCLUDE, "{Including|Excluding} {block|entity} {type|types}: {0}.");
        map.put(Phrase.SIGN_HEADER, "Sign Messages");
        map.put(Phrase.TELEPORT_PLAYERS, "Only players can teleport.");
        // Made only of a choice, holding the three time unit letters m, h and d rather than a
        // sentence.
        map.put(Phrase.TIME_UNITS, "{m|h|d}");
        map.put(Phrase.UPDATE_ERROR, "Unable to check for updates.");
        map.put(Phrase.UPDATE_HEADER, "{0} Update");
        map.put(Phrase.UPDATE_NOTICE, "Notice: {0} is now available.");
        map.put(Phrase.UPGRADE_IN_PROGRESS, "A database upgrade is in progress. Please try again later.");
        map.put(Phrase.USER_NOT_FOUND, "User \"{0}\" not found.");
        map.put(Phrase.USING_MYSQL, "Using MySQL for data storage.");
        map.put(Phrase.USING_SQLITE, "Using SQLite for data storage.");
        map.put(Phrase.VERSION_NOTICE, "Version {0} is now available.");
        map.put(Phrase.WORLD_NOT_FOUND, "World \"{0}\" not found.");
        // The help phrases come after WORLD_NOT_FOUND instead of in alphabetical order; since the
        // map is an EnumMap this placement changes nothing about lookups.
        map.put(Phrase.HELP_HEADER, "{0} Help");
        map.put(Phrase.HELP_DETAILS, "Use {0} for details on one command.");
        map.put(Phrase.HELP_HELP, "Show the list of commands, or the details of one command.");
        map.put(Phrase.HELP_INSPECT, "Turn the block inspector on or off.");
        map.put(Phrase.HELP_ROLLBACK, "Roll back logged changes.");
        map.put(Phrase.HELP_RESTORE, "Restore changes that were rolled back.");
        map.put(Phrase.HELP_UNDO, "Revert your last rollback or restore.");
        map.put(Phrase.HELP_APPLY, "Apply the pending rollback or restore preview.");
        map.put(Phrase.HELP_CANCEL, "Discard the pending rollback or restore preview.");
        map.put(Phrase.HELP_LOOKUP, "Search the logged data.");
        map.put(Phrase.HELP_PAGE, "Show another page of your last lookup.");
        map.put(Phrase.HELP_NEAR, "Search the logged data around you.");
        map.put(Phrase.HELP_PURGE, "Delete old logged data.");
        map.put(Phrase.HELP_RELOAD, "Reload the configuration files.");
        map.put(Phrase.HELP_TELEPORT, "Teleport to a location.");
        map.put(Phrase.HELP_CONSUMER, "Pause or resume writing logged data to the database.");
        map.put(Phrase.HELP_NETWORK_DEBUG, "Show the network debug setting and your plugin channel connection.");
        map.put(Phrase.HELP_MIGRATE_DB, "Copy all data into the other database type.");
        map.put(Phrase.HELP_STATUS, "Show the plugin status.");
        map.put(Phrase.HELP_PARAM_USER, "The users to include, e.g. u:Notch,Steve.");
        map.put(Phrase.HELP_PARAM_TIME, "The amount of time, e.g. t:2w5d7h, or a range such as t:2h-1h.");
        // The example radius forms are literal text, so a change to the radius syntax accepted by
        // commands has to be repeated here by hand.
        map.put(Phrase.HELP_PARAM_RADIUS, "The area around you, e.g. r:10, or r:#global, r:#<world> or r:#worldedit.");
        map.put(Phrase.HELP_PARAM_ACTION, "The actions to include, e.g. a:block, a:+block, a:container, a:chat or a:kill.");
        map.put(Phrase.HELP_PARAM_INCLUDE, "The block, item or entity types to include, e.g. i:stone,#door.");
        map.put(Phrase.HELP_PARAM_EXCLUDE, "The types or users to exclude, e.g. e:stone,Notch.");
        map.put(Phrase.HELP_PARAM_FILTER, "Text to search for in chat and commands, e.g. f:hello.");
        map.put(Phrase.HELP_PARAM_COUNT, "Show only the number of matching rows.");
        map.put(Phrase.HELP_PARAM_PAGE, "The page and the rows per page, e.g. page:2 rows:20.");
        map.put(Phrase.HELP_PURGE_RADIUS, "Purge one world (r:#<world>) or every world (r:#global).");
        map.put(Phrase.HELP_PURGE_INCLUDE, "Purge only these block types, e.g. i:stone,dirt.");
        map.put(Phrase.HELP_PURGE_OPTIMIZE, "Optimize the tables after purging (MySQL only).");
        map.put(Phrase.INSPECT_PLAYERS, "Only players can use the inspector.");
        map.put(Phrase.INSPECT_TOGGLED, "Inspector now {enabled|disabled}.");
        map.put(Phrase.RELOAD_SUCCESS, "Configuration reloaded.");
        map.put(Phrase.RELOAD_FAILED, "Unable to reload the configuration. Check the console for details.");
        map.put(Phrase.STATUS_HEADER, "{0} Status");
        map.put(Phrase.STATUS_VERSION, "Version: {0} ({Community Edition|Full Edition})");
        map.put(Phrase.STATUS_DATABASE, "Database: {0}");
        // Combines a numbered count, a two-way choice for the noun and a three-way choice for the
        // consumer state in one text.
        map.put(Phrase.STATUS_CONSUMER, "Consumer: {0} {entry|entries} queued ({running|paused|stopped})");
        map.put(Phrase.STATUS_AUTO_PURGE, "Auto-purge: {0} {row|rows} removed");
        map.put(Phrase.STATUS_WORLDEDIT, "WorldEdit logging: {enabled|disabled}");
        map.put(Phrase.NETWORK_DEBUG_STATUS, "Network debug logging is {enabled|disabled}.");
        map.put(Phrase.NETWORK_DEBUG_CHANNEL, "Your client is {connected|not connected} through the plugin channel.");
        map.put(Phrase.INVALID_TYPE, "\"{0}\" is not a known block, item or entity type.");
        map.put(Phrase.VERSION_REQUIRED, "Minecraft {0} is not supported. This build needs Minecraft {1} or newer.");
        map.put(Phrase.LANGUAGE_LOAD_FAILED, "Unable to read {0}. Using the built-in texts.");
        map.put(Phrase.INTERNAL_ERROR, "An unexpected error occurred: {0}");
        map.put(Phrase.SHUTDOWN_FAILED, "{0} did not shut down cleanly.");
        map.put(Phrase.DISABLE_SUCCESS, "{0} has been disabled.");
        map.put(Phrase.ROLLBACK_STARTED, "{Rollback|Restore} started for {0}.");
        map.put(Phrase.ROLLBACK_COMPLETED, "{Rollback|Restore} completed for {0}.");
        // A four-way choice naming what was changed, followed by the count.
        map.put(Phrase.ROLLBACK_CHANGED, "{Blocks|Items|Entities|Signs} changed: {0}.");
        map.put(Phrase.ROLLBACK_LENGTH, "Time taken: {0} {second|seconds}.");
        // Names the /co apply and /co cancel commands literally, so renaming either command leaves
        // this text out of date until it is edited too.
        map.put(Phrase.ROLLBACK_PREVIEW, "Previewing {0} block {change|changes}. Use /co apply to apply them or /co cancel to discard them.");
        map.put(Phrase.ROLLBACK_PREVIEW_NONE, "You have no pending preview.");
        map.put(Phrase.ROLLBACK_PREVIEW_CANCELLED, "Preview cancelled.");
        map.put(Phrase.ROLLBACK_PREVIEW_PLAYERS, "Only players can preview a {rollback|restore}.");
        map.put(Phrase.ROLLBACK_UNDO_NONE, "You have no rollback or restore to undo.");
        // The map is returned as a plain mutable EnumMap and stored as DEFAULTS; the class stays
        // correct only as long as no code writes to it.
        return map;
    }
}
