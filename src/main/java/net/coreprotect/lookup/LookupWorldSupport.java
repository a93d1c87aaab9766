package net.coreprotect.lookup;

import java.util.Set;

import net.coreprotect.database.CoreProtectDatabase;
import net.coreprotect.database.QueryFilterIds;
import net.coreprotect.language.Phrase;
import net.coreprotect.util.WorldNames;

/**
 * Checks a lookup's world against the worlds the database knows.
 */
final class LookupWorldSupport {

    private LookupWorldSupport() {
    }

    /**
     * Returns null when the lookup covers every world or the world has rows; otherwise the message
     * without the chat prefix. A world with no rows is reported instead of giving an empty result.
     */
    static String worldLookupError(CoreProtectDatabase database, String tablePrefix, String world) {
        if (world == null || world.isBlank()) {
            return null;
        }
        // Only the world is passed, with empty filter sets, so the result depends on the world
        // alone. Each call opens its own handle.
        boolean worldMissing = database.jdbi().withHandle(handle ->
                QueryFilterIds.resolve(handle, tablePrefix, world, Set.of(), Set.of(), Set.of(), Set.of()).worldUnsatisfiable());
        // The message shows the display form of the name, while the query uses the name as given.
        return worldMissing ? Phrase.build(Phrase.WORLD_NOT_FOUND, WorldNames.display(world)) : null;
    }
}
