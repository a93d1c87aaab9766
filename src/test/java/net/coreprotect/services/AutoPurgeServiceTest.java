/*
 * Tests the auto-purge service on rows backdated by SQL rather than by waiting. A server starts
 * with auto-purge settings, rows are written and aged, restart schedules the purge from config,
 * and run triggers it at once. Messages the service logs go into a private list so the tests can
 * assert on them.
 */
package net.coreprotect.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;

/** The daily auto-purge, run at once instead of at its scheduled time. */
class AutoPurgeServiceTest {

    /**
     * One day in seconds, 86400. Row times are shifted back by multiples of it.
     */
    private static final long DAY = TimeUnit.DAYS.toSeconds(1);

    @TempDir
    Path gameDir;
    /**
     * A copy-on-write list, so the handler can append while a test iterates over it.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();

    /**
     * A fresh anonymous logger with parent handlers off. Its records go only into log and never to
     * the console.
     */
    private Logger logger() {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    // Stone at x 1 and a chat line 31 days old, dirt at x 2 29 days old; chat is logged by the
    // chat event only with log-cancelled-chat off.
    private static void ageRows(TestServer server) {
        server.run("join Steve").run("place Steve stone 1 64 1").run("place Steve dirt 2 64 1").run("chat Steve hello");
        server.flush();
        server.runtime().database().jdbi().useHandle(handle -> {
            handle.execute("UPDATE co_block SET time = time - ? WHERE x = 1", 31 * DAY);
            handle.execute("UPDATE co_block SET time = time - ? WHERE x = 2", 29 * DAY);
            handle.execute("UPDATE co_chat SET time = time - ?", 31 * DAY);
        });
    }

    @Test
    void autoPurgeRemovesRowsOlderThanThirtyDays() {
        try (TestServer server = TestServer.start(gameDir, "auto-purge: 30d", "log-cancelled-chat: false");
                AutoPurgeService service = new AutoPurgeService(server.runtime(), logger())) {
            ageRows(server);
            // restart only logs when the next purge is due. The chat row still being present shows
            // nothing has been deleted yet.
            service.restart(server.runtime().config());
            assertTrue(log.stream().anyMatch(line -> line.startsWith("Next auto-purge scheduled for ")), log.toString());
            assertEquals(1, server.rows("SELECT id FROM co_chat").size());
            // run takes the retention in seconds, 30 * 86400 = 2592000. It deletes the stone and
            // the chat line but keeps the dirt and the session row: 2 rows in all.
            service.run(30 * DAY);
            assertEquals(List.of(2), server.rows("SELECT x FROM co_block").stream().map(row -> row.get("x")).toList());
            assertEquals(0, server.rows("SELECT id FROM co_chat").size());
            assertEquals(1, server.rows("SELECT id FROM co_session").size());
            assertTrue(log.contains("Auto-purge completed. Removed 2 rows."), log.toString());
            assertEquals(2, service.rowsPurged());
        }
    }

    @Test
    void retentionUnderThirtyDaysIsRefused() {
        try (TestServer server = TestServer.start(gameDir, "auto-purge: 29d");
                AutoPurgeService service = new AutoPurgeService(server.runtime(), logger())) {
            // 29d is below the 30d minimum, so restart logs only the refusal.
            service.restart(server.runtime().config());
            assertEquals(List.of("Auto-purge disabled. The configured value must be at least 30d."), log);
        }
    }
}
