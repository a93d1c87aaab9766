package net.coreprotect.lookup;

import java.util.List;

import net.coreprotect.platform.PlatformSender;

/** Strategy for one lookup-like root command operation. */
public interface LookupExecutor {
    /**
     * Execute command arguments supplied after the root command token.
     *
     * @param sender command sender receiving feedback.
     * @param label  original root command token.
     * @param args   command arguments after the root command token.
     */
    void execute(PlatformSender sender, String label, List<String> args);

    /**
     * Return completions for command arguments supplied after the root command token.
     *
     * <p>The default implementation returns no suggestions.</p>
     *
     * @param sender command sender requesting completions.
     * @param label  original root command token.
     * @param args   command arguments after the root command token.
     */
    default List<String> tabComplete(PlatformSender sender, String label, List<String> args) {
        // Callers can rely on a non-null, immutable list.
        return List.of();
    }
}
