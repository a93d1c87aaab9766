package net.coreprotect.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;

/**
 * The update check, statistics and licence key call hosts that resolve nowhere here: start-up goes
 * on, and a configured key unlocks nothing.
 */
class NetworkServicesTest {

    @TempDir
    Path gameDir;

    @Test
    void startUpGoesOnOfflineAndMigrationStaysLocked() {
        // Both a donation key and the update check are on, and neither host can be reached.
        try (TestServer server = TestServer.start(gameDir, "donation-key: ABCD1234", "check-updates: true")) {
            // Start-up completes and block logging works despite the failed network calls.
            assertTrue(server.runtime().isEnabled());
            server.run("join Steve").run("place Steve stone 1 64 1");
            server.flush();
            assertEquals(1, server.rows("SELECT id FROM co_block").size());

            // The network thread's key step, repeated here so its failed answer is in before the
            // checks. No answer leaves the cache as it was, and there is none.
            DonationKeyService.refreshBlocking(server.runtime().config(), Logger.getAnonymousLogger());
            assertNull(DonationKeyService.verifiedSupportId());
            assertFalse(Files.exists(gameDir.resolve("config/CoreProtect/.license")));

            // migrate-db needs a verified key. The key is configured but not verified, so the
            // command is refused.
            List<String> reply = server.reply("console", "/co migrate-db mysql", "donation key");
            assertTrue(reply.stream().anyMatch(line -> line.contains("A valid donation key is required for this command.")), reply.toString());
        }
    }
}
