/*
 * Exercises /co rollback, restore, undo and the preview flow against a small history. Before each
 * test Steve places stone at 1 64 1 and dirt at 2 64 1, then breaks the stone. That gives three
 * co_block rows in id order: stone placed, dirt placed, stone broken. Each command gets a fixed
 * second and a flush before the world and the rolled_back column are checked. The last test logs a
 * zombie kill by hand and expects the rollback to bring the zombie back with its name and health.
 */
package net.coreprotect.rollback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;
import net.coreprotect.event.FabricEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1642;
import net.minecraft.class_2246;
import net.minecraft.class_2561;

/** Rollback, restore, undo and the preview, driven through /co after blocks were placed and broken. */
class RollbackRestoreTest {

    @TempDir
    Path gameDir;
    /**
     * One server per test, created in placeAndBreak and closed in stop.
     */
    private TestServer server;

    @BeforeEach
    void placeAndBreak() {
        server = TestServer.start(gameDir);
        server.run("join Steve").run("place Steve stone 1 64 1").run("place Steve dirt 2 64 1").run("break Steve 1 64 1");
        server.flush();
    }

    @AfterEach
    void stop() {
        server.close();
    }

    /**
     * Runs a /co line, waits one second, then flushes, so the world edits and rolled_back updates
     * are in place before the test reads them.
     */
    private void command(String line) {
        server.run(line);
        TestServer.sleep(1000L);
        server.flush();
    }

    /**
     * Flags in insert order: index 0 is the stone placement, 1 the dirt placement, 2 the break.
     */
    private List<Object> rolledBack() {
        return server.rows("SELECT rolled_back FROM co_block ORDER BY id").stream().map(row -> row.get("rolled_back")).toList();
    }

    @Test
    void rollbackPutsTheAreaBackAndMarksTheRows() {
        // Undoing all three actions leaves both spots as they were before Steve acted, and every
        // row is flagged 1.
        command("/co rollback u:Steve t:1h r:#global");
        assertTrue(server.block(1, 64, 1).method_26215());
        assertTrue(server.block(2, 64, 1).method_26215());
        assertEquals(List.of(1, 1, 1), rolledBack());
    }

    @Test
    void restoreReappliesWhatWasRolledBack() {
        // Restore replays all three actions: the stone is broken again, the dirt is back, and
        // every flag returns to 0.
        command("/co rollback u:Steve t:1h r:#global");
        command("/co restore u:Steve t:1h r:#global");
        assertTrue(server.block(1, 64, 1).method_26215());
        assertTrue(server.block(2, 64, 1).method_27852(class_2246.field_10566));
        assertEquals(List.of(0, 0, 0), rolledBack());
    }

    @Test
    void rollbackOfTheBreakAloneBringsTheStoneBack() {
        // a:-block limits the rollback to removals. Only row 2, the break, is undone and flagged,
        // and the stone reappears while the dirt stays.
        command("/co rollback u:Steve t:1h r:#global a:-block");
        assertTrue(server.block(1, 64, 1).method_27852(class_2246.STONE));
        assertTrue(server.block(2, 64, 1).method_27852(class_2246.field_10566));
        assertEquals(List.of(0, 0, 1), rolledBack());
    }

    @Test
    void undoReversesTheLastRollback() {
        command("/co rollback u:Steve t:1h r:#global a:-block");
        // undo reverses that partial rollback: the stone goes again and row 2's flag drops back to
        // 0.
        command("/co undo");
        assertTrue(server.block(1, 64, 1).method_26215());
        assertEquals(List.of(0, 0, 0), rolledBack());
    }

    @Test
    void previewChangesNothingUntilApplied() {
        // The preview, run as Steve, leaves both the world and the flags unchanged. apply then
        // performs the same full rollback as the first test.
        command("as Steve /co rollback u:Steve t:1h r:#global #preview");
        assertTrue(server.block(2, 64, 1).method_27852(class_2246.field_10566));
        assertEquals(List.of(0, 0, 0), rolledBack());
        command("as Steve /co apply");
        assertTrue(server.block(2, 64, 1).method_26215());
        assertEquals(List.of(1, 1, 1), rolledBack());
    }

    @Test
    void cancelledPreviewIsDropped() {
        // Once cancel drops the preview, apply has nothing to run and only answers Steve with a
        // message.
        command("as Steve /co rollback u:Steve t:1h r:#global #preview");
        command("as Steve /co cancel");
        command("as Steve /co apply");
        assertTrue(server.block(2, 64, 1).method_27852(class_2246.field_10566));
        assertEquals(List.of(0, 0, 0), rolledBack());
        assertTrue(server.player("Steve").messages().stream().anyMatch(m -> m.contains("no pending preview")));
    }

    @Test
    void rolledBackKillBringsTheEntityBackWithItsLoggedData() {
        // Bob joins so the kill can be credited to a player.
        server.run("join Bob");
        server.onThread(() -> {
            // The name Gus and the health of 7 are the logged data that the rollback must restore.
            class_1642 zombie = new class_1642(server.overworld());
            zombie.setPosition(20.5, 64.0, 20.5);
            zombie.setCustomName(class_2561.method_43470("Gus"), false);
            zombie.setHealth(7.0F);
            server.overworld().method_8649(zombie);
            // onDeath: the mixin's HEAD call, then the game removes the entity.
            FabricEntityEvents.logEntityDeath(zombie, class_1282.playerAttack(server.player("Bob")));
            zombie.method_5650(class_1297.class_5529.KILLED);
        });
        server.flush();
        // a:kill limits the rollback to Bob's logged kills, so only the zombie is brought back.
        command("/co rollback u:Bob t:1h r:#global a:kill");
        List<class_1309> zombies = new ArrayList<>();
        // Entities are gathered on the server thread. Exactly one zombie must exist, named Gus
        // with health 7.0.
        server.onThread(() -> server.overworld().method_27909().forEach(entity -> {
            if (entity instanceof class_1642 zombie) {
                zombies.add(zombie);
            }
        }));
        assertEquals(1, zombies.size());
        assertEquals("Gus", zombies.get(0).method_5797().getString());
        assertEquals(7.0F, zombies.get(0).method_6032());
    }
}
