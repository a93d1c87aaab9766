/*
 * Checks that a pre-log listener can drop or rename block rows before they are written, and that
 * it has no effect when the config turns the API off. Both tests boot a fresh server, register the
 * same listener afterwards and run the same joins and placements, so the config is the only thing
 * that differs between them. The database rows then show what the listener did.
 */
package net.coreprotect.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;

/** A mod listening on CoreProtectPreLogEvent.EVENT drops Mallory's placements and logs Steve's as Alice. */
class CoreProtectPreLogEventTest {

    @TempDir
    Path gameDir;

    /**
     * Steve places at x 1 and Mallory at x 2. The flush writes the queued rows before the query.
     * Each row becomes "user@x" in b.id order, so a dropped Mallory row is simply absent and a
     * renamed Steve row reads "Alice@1".
     */
    private static List<String> placements(TestServer server) {
        server.run("join Steve").run("join Mallory").run("place Steve stone 1 64 1").run("place Mallory dirt 2 64 1");
        server.flush();
        return server.rows("SELECT u.user, b.x FROM co_block b JOIN co_user u ON u.id = b.user ORDER BY b.id").stream()
                .map(row -> row.get("user") + "@" + row.get("x")).toList();
    }

    // Registered after the boot, since each boot starts with no listeners.
    private static void listen() {
        CoreProtectPreLogEvent.EVENT.register(event -> {
            // Events for actions other than block placement are returned untouched, so they keep
            // their original user.
            if (event.getAction() != CoreProtectPreLogEvent.Action.BLOCK_PLACE) {
                return;
            }
            if (event.getUser().equals("Mallory")) {
                event.setCancelled(true);
            } else if (event.getUser().equals("Steve")) {
                event.setUser("Alice");
            }
        });
    }

    @Test
    void preLogListenerCancelsOrRenamesRows() {
        try (TestServer server = TestServer.start(gameDir)) {
            listen();
            assertEquals(List.of("Alice@1"), placements(server));
        }
    }

    @Test
    void listenersAreNotAskedWhenTheApiIsDisabled() {
        try (TestServer server = TestServer.start(gameDir, "api-enabled: false")) {
            listen();
            assertEquals(List.of("Steve@1", "Mallory@2"), placements(server));
        }
    }
}
