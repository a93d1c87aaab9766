/*
 * Replays the explosion, fire and piston paths by calling the FabricEnvironmentalEvents hooks in
 * the order their mixins do, around a world change made by hand. Each scenario runs once in the
 * overworld and once in the end, where the matching keys are off and no rows are expected. Each
 * helper builds its blocks, takes the before view the hook needs, changes the world and passes the
 * result to the log call, all in one server-thread task. Each scenario uses its own z (20, 30 and
 * 10), so blockRowsIn returns only its rows, and the same coordinates serve both dimensions.
 */
package net.coreprotect.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;
import net.coreprotect.mixin.PistonBaseBlockMixin;
import net.minecraft.class_1541;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * Explosions and TNT priming (L17), fire (L18) and pistons (L19), run as their mixins would run
 * them. The end has those jobs' config keys switched off.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ExplosionFirePistonEventsTest {

    private static final class_2680 STONE = class_2246.STONE.method_9564();
    private TestServer server;

    /**
     * The directory comes in as a parameter because it is only needed here, to write the end
     * config before the server boots.
     */
    @BeforeAll
    void start(@TempDir Path gameDir) {
        TestServer.writeFile(gameDir.resolve("config/CoreProtect/the_end.yml"),
                "explosions: false\nblock-burn: false\nblock-ignite: false\npistons: false\n");
        server = TestServer.start(gameDir).run("join Steve");
    }

    @AfterAll
    void stop() {
        server.close();
    }

    @Test
    void explosionsLogThePrimedTntAndTheBlastedBlocks() {
        // Steve's break of the TNT comes first. The two blasted stones follow, credited to "#tnt",
        // at x 211 then 209, the order of the blasted list.
        assertEquals(List.of("Steve break 210 64 20 type=minecraft:tnt",
                "#tnt break 211 64 20 type=minecraft:stone", "#tnt break 209 64 20 type=minecraft:stone"),
                primeAndExplode(server.overworld()));
        assertEquals(List.of(), primeAndExplode(server.world("the_end")));
    }

    private List<String> primeAndExplode(class_3218 world) {
        class_2338 tnt = new class_2338(210, 64, 20);
        // The two neighbours of the TNT, at x 211 and 209.
        List<class_2338> blasted = List.of(tnt.method_10078(), tnt.method_10067());
        server.onThread(() -> {
            world.method_8652(tnt, class_2246.field_10375.method_9564(), 3);
            blasted.forEach(pos -> world.method_8652(pos, STONE, 3));
            // TntBlockMixin around primeTnt: the block gives way to a primed TNT lit by the player.
            FabricEnvironmentalEvents.captureTntPrime(world, tnt, world.method_8320(tnt), server.player("Steve"));
            world.method_8650(tnt, false);
            class_1541 primed = new class_1541(world, 210.5, 64, 20.5, server.player("Steve"));
            world.method_8649(primed);
            FabricEnvironmentalEvents.logCapturedTntPrime(world, tnt, server.player("Steve"));
            // ServerExplosionMixin at the head of destroyBlocks, before the blast clears them.
            FabricEnvironmentalEvents.logExplosionBreaks(world, primed, blasted, world.method_8320(tnt));
            blasted.forEach(pos -> world.method_8652(pos, class_2246.AIR.method_9564(), 3));
        });
        return server.blockRowsIn(world, 20);
    }

    @Test
    void fireLogsTheBurntBlockAndTheSpread() {
        // The planks at 221 burn away as a "#fire" break. The fire that spreads to 219 is logged
        // as a place with age=0.
        assertEquals(List.of("#fire place 219 65 30 type=minecraft:fire data=age=0",
                "#fire break 221 65 30 type=minecraft:oak_planks"), fireTick(server.overworld()));
        assertEquals(List.of(), fireTick(server.world("the_end")));
    }

    private List<String> fireTick(class_3218 world) {
        class_2338 fire = new class_2338(220, 65, 30);
        server.onThread(() -> {
            // Stone goes under the fire and under the cell west of it, which the fire spreads
            // into.
            world.method_8652(fire.method_10074(), STONE, 3);
            world.method_8652(fire.method_10067().method_10074(), STONE, 3);
            world.method_8652(fire, class_2246.field_10036.method_9564(), 3);
            world.method_8652(fire.method_10078(), class_2246.OAK_PLANKS.method_9564(), 3);
            // FireBlockMixin around scheduledTick: the planks burn away and the fire spreads west.
            Map<class_2338, class_2680> before = FabricEnvironmentalEvents.snapshotFireArea(world, fire);
            world.method_8652(fire.method_10078(), class_2246.AIR.method_9564(), 3);
            world.method_8652(fire.method_10067(), class_2246.field_10036.method_9564(), 3);
            FabricEnvironmentalEvents.logFireChanges(world, before);
        });
        return server.blockRowsIn(world, 30);
    }

    @Test
    void pistonsLogTheBlockMovedAside() {
        assertEquals(List.of("#piston break 201 64 10 type=minecraft:stone", "#piston place 202 64 10 type=minecraft:stone"),
                push(server.overworld()));
        assertEquals(List.of(), push(server.world("the_end")));
    }

    private List<String> push(class_3218 world) {
        class_2338 piston = new class_2338(200, 64, 10);
        class_2350 east = class_2350.field_11034;
        server.onThread(() -> {
            world.method_8652(piston, class_2246.field_10560.method_9564(), 3);
            world.method_8652(piston.method_10093(east), STONE, 3);
            // PistonBaseBlockMixin around moveBlocks: its snapshot, the move, then the log.
            FabricEnvironmentalEvents.PistonMoveBatch batch = pistonSnapshot(world, piston, east);
            // The move by hand: stone appears two blocks east at 202, and the cell it left at 201
            // gets a new block. This gives the break at 201 and the place at 202.
            world.method_8652(piston.method_10079(east, 2), STONE, 3);
            world.method_8652(piston.method_10093(east), class_2246.field_10379.method_9564(), 3);
            FabricEnvironmentalEvents.logPistonMoves(world, batch);
        });
        return server.blockRowsIn(world, 10);
    }

    /** The batch the mixin's own HEAD snapshot builds for an extending piston. */
    private static FabricEnvironmentalEvents.PistonMoveBatch pistonSnapshot(class_3218 world, class_2338 pos, class_2350 direction) {
        try {
            // Called through reflection on the mixin class. Invoking with null requires the method
            // to be static, and true asks for the extending case. Any reflection failure becomes
            // an IllegalStateException and fails the test.
            Method snapshot = PistonBaseBlockMixin.class.getDeclaredMethod("snapshotPistonMoves", class_1937.class, class_2338.class,
                    class_2350.class, boolean.class);
            snapshot.setAccessible(true);
            return (FabricEnvironmentalEvents.PistonMoveBatch) snapshot.invoke(null, world, pos, direction, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
