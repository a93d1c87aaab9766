/*
 * Checks the public lookup API against a started test server, as another mod would use it. Each
 * test starts the server in its own temporary game directory and has Steve place stone and dirt
 * and then break the stone. It flushes so the rows reach the database before anything is read. One
 * test compares API results with the raw block rows; the other checks that a disabled API answers
 * null.
 */
package net.coreprotect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.api.LookupOptions;
import net.minecraft.class_2338;

/** Another mod's view: CoreProtect.getInstance().getAPI() looking up what players did. */
class CoreProtectAPITest {

    @TempDir
    Path gameDir;

    private static TestServer placeAndBreak(TestServer server) {
        // The break at 1,64,1 is its own row with a different action, so this gives three rows:
        // two placements and one break.
        server.run("join Steve").run("place Steve stone 1 64 1").run("place Steve dirt 2 64 1").run("break Steve 1 64 1");
        server.flush();
        return server;
    }

    // User, x,y,z, type id, action and world id: indexes 1, 2-4, 5, 7 and 9 of a block row.
    private static Set<String> apiRows(List<String[]> rows) {
        // Builds the same space-separated string as the SQL side, so the two sets compare directly
        // and row order does not matter.
        return rows.stream().map(row -> String.join(" ", row[1], row[2] + "," + row[3] + "," + row[4], row[5], row[7], row[9]))
                .collect(Collectors.toSet());
    }

    @Test
    void publicApiLookupReturnsTheLoggedRows() {
        try (TestServer server = placeAndBreak(TestServer.start(gameDir))) {
            CoreProtectAPI api = CoreProtect.getInstance().getAPI();
            assertTrue(api.isEnabled());
            Set<String> logged = server.rows("SELECT u.user, b.x, b.y, b.z, b.type, b.action, b.wid FROM co_block b JOIN co_user u ON u.id = b.user")
                    .stream().map(row -> row.get("user") + " " + row.get("x") + "," + row.get("y") + "," + row.get("z") + " " + row.get("type")
                            + " " + row.get("action") + " " + row.get("wid"))
                    .collect(Collectors.toSet());
            assertEquals(3, logged.size());

            List<String[]> byUser = api.performLookup(LookupOptions.builder().user("Steve").time(3600).build());
            assertEquals(3, byUser.size());
            assertEquals(logged, apiRows(byUser));

            // A plain location means that block only, whoever changed it.
            List<String[]> atDirt = api.performLookup(LookupOptions.builder().location(server.overworld(), new class_2338(2, 64, 1)).time(3600).build());
            // Only the dirt placement touched 2,64,1; the stone was placed and broken at 1,64,1.
            assertEquals(1, atDirt.size());
            assertTrue(apiRows(atDirt).iterator().next().startsWith("Steve 2,64,1 "));

            // Neither a user nor a location would scan everything, so the API refuses.
            assertNull(api.performLookup(LookupOptions.builder().time(3600).build()));
        }
    }

    @Test
    void disabledApiAnswersNull() {
        try (TestServer server = placeAndBreak(TestServer.start(gameDir, "api-enabled: false"))) {
            CoreProtectAPI api = CoreProtect.getInstance().getAPI();
            assertFalse(api.isEnabled());
            assertNull(api.performLookup(LookupOptions.builder().user("Steve").time(3600).build()));
            // With the API off the three rows are still logged, so only lookups through the API
            // are refused.
            assertEquals(3, server.rows("SELECT id FROM co_block").size());
        }
    }
}
