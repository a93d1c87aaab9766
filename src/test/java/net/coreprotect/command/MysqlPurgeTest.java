/*
 * Checks /co purge against MariaDB using a per-process table prefix. Each test starts a server
 * that has logged Steve's join and placements at x 1 and x 2, and the prefixed tables are dropped
 * before each start and after each stop. age pushes chosen rows back so that t:30d treats them as
 * old. The results are read back from the prefixed tables and from information_schema.
 */
package net.coreprotect.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;

/** /co purge on MySQL: rows deleted in place, with #optimize rebuilding the tables. */
class MysqlPurgeTest {

    private static final String PREFIX = TestServer.mysqlPrefix("purge");
    /**
     * 40 days in seconds is 40 × 86400 = 3,456,000, well past the 30-day cutoff.
     */
    private static final long FORTY_DAYS = 40L * 24 * 60 * 60;

    @TempDir
    Path gameDir;
    private TestServer server;

    @BeforeEach
    void logSomeRows() {
        TestServer.dropMysqlTables(PREFIX);
        server = TestServer.start(gameDir, TestServer.mysqlConfig(PREFIX, true));
        server.run("join Steve").run("place Steve stone 1 64 1").run("place Steve dirt 2 64 1");
        server.flush();
    }

    @AfterEach
    void stop() {
        server.close();
        TestServer.dropMysqlTables(PREFIX);
    }

    private void age(String table, String where) {
        // FORTY_DAYS is bound as the only parameter, and the caller's where clause picks which
        // rows move back.
        server.runtime().database().jdbi().useHandle(handle ->
                handle.execute("UPDATE " + PREFIX + table + " SET time = time - ? WHERE " + where, FORTY_DAYS));
    }

    private long count(String table) {
        // The cast requires the driver to return COUNT(*) as a Long.
        return (Long) server.rows("SELECT COUNT(*) AS n FROM " + PREFIX + table).get(0).get("n");
    }

    private Map<Object, Object> createTimes() {
        // create_time per table, limited to this prefix, is used to see whether a table was
        // rebuilt.
        return server.rows("SELECT table_name AS t, UNIX_TIMESTAMP(create_time) AS c FROM information_schema.tables WHERE table_schema = DATABASE()")
                .stream().filter(row -> row.get("t").toString().startsWith(PREFIX)).collect(Collectors.toMap(row -> row.get("t"), row -> row.get("c")));
    }

    @Test
    void purgeRemovesOldRowsAndOptimizeRebuildsTheTables() {
        // Only the stone row at x 1 is aged; the dirt at x 2 stays recent.
        age("block", "x = 1");
        age("session", "1 = 1");
        Map<Object, Object> created = createTimes();
        // create_time has whole seconds, so a rebuild shows only once the clock has moved on.
        TestServer.sleep(1100L);

        server.run("/co purge t:30d #optimize");
        assertTrue(server.awaitOutput("of data removed."));
        assertTrue(server.output().contains("Optimizing the database."));
        // The two rows are the aged stone block and the one aged session row from the join.
        assertTrue(server.output().contains("2 rows of data removed."));
        assertEquals(List.of(2), server.rows("SELECT x FROM " + PREFIX + "block").stream().map(row -> row.get("x")).toList());
        assertEquals(0L, count("session"));
        // The user row is kept even though that user's rows are purged.
        assertEquals(1L, count("user"));
        Map<Object, Object> rebuilt = createTimes();
        assertEquals(14, rebuilt.size());
        // Every rebuilt table must show a later create_time, which the 1.1 s sleep makes possible.
        rebuilt.forEach((table, time) -> assertTrue(((Number) time).longValue() > ((Number) created.get(table)).longValue(), table + " not rebuilt"));
    }

    @Test
    void purgeWithIncludedTypesDeletesOnlyThoseBlocks() {
        age("block", "1 = 1");
        age("session", "1 = 1");
        // i:stone limits the purge to stone blocks, so the aged session row survives.
        server.run("/co purge t:30d i:stone");
        assertTrue(server.awaitOutput("1 row of data removed."));
        assertEquals(List.of(2), server.rows("SELECT x FROM " + PREFIX + "block").stream().map(row -> row.get("x")).toList());
        assertEquals(1L, count("session"));
    }
}
