/*
 * Covers bucket placements, the water flow that follows them and the obsidian formed when that
 * water meets lava. Each scenario runs in the overworld and again in another dimension whose
 * config removes some of those rows. pour fires the use-block callback with a water bucket in slot
 * 0, then sets the water by hand and flushes. Each scenario then runs the liquid's own step on the
 * server thread and passes before and after states to the log hook. The scenarios use z 10 and 20,
 * so blockRowsIn keeps them apart, and the same coordinates serve both dimensions.
 */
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
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3612;
import net.minecraft.class_3965;

/**
 * Buckets and liquid flow (L15) and blocks formed by liquids (L16). The end has buckets and water
 * flow switched off, the nether liquid tracking.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class LiquidEventsTest {

    private TestServer server;

    @BeforeAll
    void start(@TempDir Path gameDir) {
        TestServer.writeFile(gameDir.resolve("config/CoreProtect/the_end.yml"), "buckets: false\nwater-flow: false\n");
        // In the nether only liquid-tracking is off. The bucket row is still written there, but
        // the obsidian row is not.
        TestServer.writeFile(gameDir.resolve("config/CoreProtect/the_nether.yml"), "liquid-tracking: false\n");
        server = TestServer.start(gameDir).run("join Steve");
    }

    @AfterAll
    void stop() {
        server.close();
    }

    /** Steve empties a water bucket onto the stone below pos; the tick after compares the area. */
    private void pour(class_3218 world, class_2338 pos) {
        server.onThread(() -> {
            class_3222 steve = server.player("Steve");
            // Stone under pos gives the bucket a block to be used against.
            world.method_8652(pos.method_10074(), class_2246.STONE.method_9564(), 3);
            steve.method_31548().method_5447(0, new class_1799(class_1802.field_8705, 1));
            class_243 at = new class_243(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
            // The hit is on the top face of the block below pos, so the placement is logged at pos
            // itself.
            UseBlockCallback.EVENT.invoker().interact(steve, world, class_1268.field_5808, new class_3965(at, class_2350.field_11036, pos.method_10074(), false));
            // The water the game would place is set by hand after the callback, and this is what
            // the flow and lava steps later read.
            world.method_8652(pos, class_2246.field_10382.method_9564(), 3);
        });
        server.flush();
    }

    @Test
    void bucketsAndTheFlowFromThemAreCreditedToThePourer() {
        assertEquals(List.of("Steve place 101 64 10 type=minecraft:water data=level=0 fluid_level=8 source=true",
                "Steve place 102 64 10 type=minecraft:water data=level=1 fluid_level=7 source=false"), pourAndFlow(server.overworld()));
        // In the end, buckets is off, so there is no bucket row. water-flow is off, so there is no
        // flow row.
        assertEquals(List.of(), pourAndFlow(server.world("the_end")));
    }

    private List<String> pourAndFlow(class_3218 world) {
        class_2338 source = new class_2338(101, 64, 10);
        pour(world, source);
        server.onThread(() -> {
            // FlowingFluidMixin wraps the set inside FlowableFluid.flow: the water runs east.
            class_2338 target = source.method_10078();
            class_2680 before = world.method_8320(target);
            // Water flows east into 102 at level 7. The row credits it to Steve because
            // logFluidSpread is given the source at 101 that he poured.
            class_3612.WATER.method_15745(world, target, before, class_2350.field_11034, class_3612.WATER.flowing(7));
            FabricLiquidEvents.logFluidSpread(world, source, target, before, world.method_8320(target));
        });
        return server.blockRowsIn(world, 10);
    }

    @Test
    void lavaHardenedByPouredWaterIsCreditedToThePourer() {
        assertEquals(List.of("Steve place 111 64 20 type=minecraft:water data=level=0 fluid_level=8 source=true",
                "Steve place 110 64 20 type=minecraft:obsidian"), hardenLava(server.overworld()));
        // In the nether the poured water is still logged, but the obsidian is not, because liquid
        // tracking is off there.
        assertEquals(List.of("Steve place 111 64 20 type=minecraft:water data=level=0 fluid_level=8 source=true"),
                hardenLava(server.world("the_nether")));
    }

    private List<String> hardenLava(class_3218 world) {
        class_2338 lava = new class_2338(110, 64, 20);
        server.onThread(() -> world.method_8652(lava, class_2246.field_10164.method_9564(), 3));
        pour(world, lava.method_10078());
        server.onThread(() -> {
            // LiquidBlockMixin wraps the set inside shouldSpreadLiquid, where the lava meets the water.
            class_2680 before = world.method_8320(lava);
            ((class_2404) class_2246.field_10164).method_10316(world, lava, before);
            FabricEnvironmentalEvents.logBlockForm(world, lava, before, world.method_8320(lava));
        });
        return server.blockRowsIn(world, 20);
    }
}
