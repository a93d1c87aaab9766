package net.coreprotect.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1541;
import net.minecraft.class_1642;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Entity kills and player deaths (L9), through logEntityDeath as LivingEntityMixin and
 * ServerPlayerMixin call it at the HEAD of onDeath. The nether switches entity-kills off.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class EntityDeathEventsTest {

    @TempDir
    static Path gameDir;
    private TestServer server;

    @BeforeAll
    void start() {
        // Written before start so the nether config is read at boot.
        TestServer.writeFile(gameDir.resolve("config/CoreProtect/the_nether.yml"), "entity-kills: false\n");
        server = TestServer.start(gameDir);
        server.run("join Steve");
    }

    @AfterAll
    void stop() {
        server.close();
    }

    private static class_1642 zombie(class_3218 world, int x, int z) {
        class_1642 zombie = new class_1642(world);
        // Centred in the block so the row's whole coordinates are x 64 z exactly.
        zombie.setPosition(x + 0.5, 64.0, z + 0.5);
        world.method_8649(zombie);
        return zombie;
    }

    /** onDeath: the mixin's HEAD call, then the game removes the entity (a player respawns instead). */
    private static void die(class_1309 entity, class_1282 source) {
        FabricEntityEvents.logEntityDeath(entity, source);
        // A player is not removed, mirroring the respawn; removing Steve would break every later
        // test that uses him.
        if (!(entity instanceof class_3222)) {
            entity.method_5650(class_1297.class_5529.KILLED);
        }
    }

    /** "actor victim-type data" for each kill row at x 64 z; a player victim has type 0 and its user id as data. */
    private List<String> kills(int x, int z) {
        server.flush();
        // action 3 selects the kill rows. The LEFT JOIN keeps player victims, whose type 0 has no
        // map entry and so reads as null, as in "#fire null <id>".
        return server.rows("SELECT u.user, t.type, b.data FROM co_block b JOIN co_user u ON u.id = b.user"
                + " LEFT JOIN co_type_map t ON t.id = b.type WHERE b.action = 3 AND b.x = ? AND b.y = 64 AND b.z = ? ORDER BY b.id", x, z)
                .stream().map(row -> row.get("user") + " " + row.get("type") + " " + row.get("data")).toList();
    }

    private Object userId(String name) {
        return server.rows("SELECT id FROM co_user WHERE user = ?", name).get(0).get("id");
    }

    @Test
    void playerKillIsLoggedWithTheVictimType() {
        server.onThread(() -> die(zombie(server.overworld(), 5, 5), class_1282.playerAttack(server.player("Steve"))));
        assertEquals(List.of("Steve minecraft:zombie 0"), kills(5, 5));
    }

    @Test
    void deathsWithoutAPlayerAreCreditedToTheirCause() {
        server.onThread(() -> {
            class_3218 world = server.overworld();
            // A TNT explosion nobody lit, and a player standing in fire.
            die(zombie(world, 7, 7), class_1282.explosion(new class_1541(world), null));
            // Steve is moved so his death row lands at 9 64 9, then put back at 0.5 64 0.5 for the
            // other tests.
            server.player("Steve").setPosition(9.5, 64.0, 9.5);
            die(server.player("Steve"), class_1282.inFire());
            server.player("Steve").setPosition(0.5, 64.0, 0.5);
        });
        assertEquals(List.of("#tnt minecraft:zombie 0"), kills(7, 7));
        assertEquals(List.of("#fire null " + userId("Steve")), kills(9, 9));
    }

    @Test
    void killsAreNotLoggedWithEntityKillsOff() {
        // The same player kill as the first test, but in the nether, where entity-kills is off, so
        // no row is expected.
        server.onThread(() -> die(zombie(server.world("the_nether"), 11, 11), class_1282.playerAttack(server.player("Steve"))));
        assertEquals(List.of(), kills(11, 11));
    }
}
