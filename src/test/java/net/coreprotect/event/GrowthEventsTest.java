/*
 * Replays bonemeal, tree, vine, bamboo, chorus, amethyst, leaf-decay, sculk and portal growth by
 * making the world change by hand and calling the hook the matching mixin would call. Each helper
 * runs once in the overworld and once in the end, whose config turns off every key these rows
 * depend on, so the end run must yield no rows. Hooks that compare before and after get a state or
 * snapshot read before the change. Each helper uses its own z (10, 20, 30 and 40) so blockRowsIn
 * returns only its rows.
 */
package net.coreprotect.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2473;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;

/**
 * Bonemeal (L20) and natural growth, leaf decay, sculk and portals (L22), each done to the world as
 * the game does it around the mixin's call. The end has those jobs' config keys switched off.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class GrowthEventsTest {

    private TestServer server;

    @BeforeAll
    void start(@TempDir Path gameDir) {
        TestServer.writeFile(gameDir.resolve("config/CoreProtect/the_end.yml"), "block-place: false\ntree-growth: false\n"
                + "vine-growth: false\nleaf-decay: false\nsculk-spread: false\nportals: false\n");
        server = TestServer.start(gameDir).run("join Steve");
    }

    @AfterAll
    void stop() {
        server.close();
    }

    /**
     * Sets the block's default state, always with the same flags, 3.
     */
    private static void set(class_3218 world, class_2338 pos, class_2248 block) {
        world.method_8652(pos, block.method_9564(), 3);
    }

    @Test
    void bonemealGrowthIsCreditedToThePlayerOrTheDispenser() {
        // Both crops are grown to age 3. The first is credited to the player by name, the second
        // to the "#dispenser" string passed in its place.
        assertEquals(List.of("Steve place 300 64 10 type=minecraft:wheat data=age=3",
                "#dispenser place 301 64 10 type=minecraft:wheat data=age=3"), bonemeal(server.overworld()));
        assertEquals(List.of(), bonemeal(server.world("the_end")));
    }

    private List<String> bonemeal(class_3218 world) {
        class_2338 crop = new class_2338(300, 64, 10);
        // One stack of two is shared by both applications.
        class_1799 stack = new class_1799(class_1802.field_8324, 2);
        server.onThread(() -> {
            set(world, crop, class_2246.field_10293);
            set(world, crop.method_10078(), class_2246.field_10293);
            // BoneMealItemMixin and DispenserBonemealBehaviorMixin hand over the growth they wrap.
            FabricBonemealEvents.applyCropBonemeal(stack, world, crop, server.player("Steve"), () -> grow(world, crop));
            FabricBonemealEvents.applyCropBonemeal(stack, world, crop.method_10078(), "#dispenser", () -> grow(world, crop.method_10078()));
        });
        return server.blockRowsIn(world, 10);
    }

    private static boolean grow(class_3218 world, class_2338 crop) {
        // Sets the age property to 3, not to full growth, which is the data=age=3 in the expected
        // rows.
        return world.method_8652(crop, world.method_8320(crop).method_11657(class_2741.AGE_7, 3), 3);
    }

    @Test
    void treeGrowthIsCreditedToWhoPlacedTheSapling() {
        // Stone at y 63 gives the sapling at y 64 something to stand on. The place command records
        // the sapling as Steve's, and the tree rows are later credited to him.
        server.onThread(() -> set(server.overworld(), new class_2338(310, 63, 20), class_2246.STONE));
        server.run("place Steve oak_sapling 310 64 20");
        assertEquals(List.of("Steve place 310 64 20 type=minecraft:oak_sapling data=stage=0",
                "Steve place 310 64 20 type=minecraft:oak_log", "Steve place 310 65 20 type=minecraft:oak_log",
                "Steve place 310 66 20 type=minecraft:oak_leaves"), growTree(server.overworld()));
        // In the end the sapling is set directly, with no place command, so there is no placer
        // row. With tree-growth off, the growth adds none either.
        server.onThread(() -> set(server.world("the_end"), new class_2338(310, 64, 20), class_2246.OAK_SAPLING));
        assertEquals(List.of(), growTree(server.world("the_end")));
    }

    private List<String> growTree(class_3218 world) {
        class_2338 sapling = new class_2338(310, 64, 20);
        server.onThread(() -> {
            // A first random tick only moves the sapling to stage 1; SaplingBlockMixin snapshots the
            // area before the second one grows the tree.
            class_2680 grown = world.method_8320(sapling).method_11657(class_2473.field_11476, 1);
            world.method_8652(sapling, grown, 3);
            // The snapshot is compared after the sets with the world as it is then. Only the two
            // logs and the leaves differ, giving the three tree rows credited to Steve.
            Map<class_2338, class_2680> before = FabricEnvironmentalEvents.snapshotBlockArea(world, sapling, 8, 1, 32);
            set(world, sapling, class_2246.OAK_LOG);
            set(world, sapling.method_10084(), class_2246.OAK_LOG);
            set(world, sapling.method_10084().method_10084(), class_2246.OAK_LEAVES);
            FabricEnvironmentalEvents.logTreeGrowthChanges(world, sapling, before);
        });
        return server.blockRowsIn(world, 20);
    }

    @Test
    void vinesBambooChorusAndAmethystGrowUnderTheirOwnNames() {
        // Each growth type is credited to its own "#" user, not to a player.
        assertEquals(List.of("#vine place 320 64 30 type=minecraft:vine", "#bamboo place 321 65 30 type=minecraft:bamboo",
                "#chorus place 322 65 30 type=minecraft:chorus_flower",
                "#amethyst place 323 65 30 type=minecraft:small_amethyst_bud data=facing=north,waterlogged=false"),
                climb(server.overworld()));
        assertEquals(List.of(), climb(server.world("the_end")));
    }

    private List<String> climb(class_3218 world) {
        class_2338 vine = new class_2338(320, 64, 30);
        class_2338 bamboo = new class_2338(321, 64, 30);
        class_2338 chorus = new class_2338(322, 64, 30);
        class_2338 amethyst = new class_2338(323, 64, 30);
        server.onThread(() -> {
            set(world, bamboo, class_2246.field_10211);
            set(world, chorus, class_2246.field_10528);
            set(world, amethyst, class_2246.BUDDING_AMETHYST);
            // Each mixin wraps the one set its random tick makes and reads the state back after it.
            set(world, vine, class_2246.field_10597);
            // The vine hook gets only the vine position, with air as the before state. Bamboo and
            // chorus also receive the base block, and amethyst receives only the new bud's
            // position above the budding block.
            FabricEnvironmentalEvents.logVineGrowthChange(world, vine, class_2246.AIR.method_9564(), world.method_8320(vine));
            set(world, bamboo.method_10084(), class_2246.field_10211);
            FabricEnvironmentalEvents.logBambooGrowthChange(world, bamboo, bamboo.method_10084(), class_2246.AIR.method_9564(),
                    world.method_8320(bamboo.method_10084()));
            set(world, chorus.method_10084(), class_2246.field_10528);
            FabricEnvironmentalEvents.logChorusGrowthChange(world, chorus, chorus.method_10084(), class_2246.AIR.method_9564(),
                    world.method_8320(chorus.method_10084()));
            set(world, amethyst.method_10084(), class_2246.field_27164);
            FabricEnvironmentalEvents.logAmethystGrowthChange(world, amethyst.method_10084(), class_2246.AIR.method_9564(),
                    world.method_8320(amethyst.method_10084()));
        });
        return server.blockRowsIn(world, 30);
    }

    @Test
    void leafDecaySculkAndPortalsAreLogged() {
        // Leaves give a "#decay" break. Sculk and the two portal cells give places under
        // "#sculk_catalyst" and "#portal".
        assertEquals(List.of("#decay break 330 64 40 type=minecraft:oak_leaves", "#sculk_catalyst place 331 64 40 type=minecraft:sculk",
                "#portal place 332 65 40 type=minecraft:nether_portal", "#portal place 332 66 40 type=minecraft:nether_portal"),
                decaySpreadAndLight(server.overworld()));
        assertEquals(List.of(), decaySpreadAndLight(server.world("the_end")));
    }

    private List<String> decaySpreadAndLight(class_3218 world) {
        class_2338 leaves = new class_2338(330, 64, 40);
        class_2338 sculk = new class_2338(331, 64, 40);
        class_2338 portal = new class_2338(332, 65, 40);
        server.onThread(() -> {
            set(world, leaves, class_2246.OAK_LEAVES);
            set(world, sculk, class_2246.STONE);
            // LeavesBlockMixin logs the leaf its random tick removed.
            class_2680 leaf = world.method_8320(leaves);
            // The leaf state is read before removal and passed in, because after removal the world
            // no longer holds it.
            world.method_8650(leaves, false);
            FabricEnvironmentalEvents.logLeafDecay(world, leaves, leaf);
            // SculkVeinBlockMixin reads the block before the spread replaces it.
            class_2680 stone = world.method_8320(sculk);
            set(world, sculk, class_2246.SCULK);
            FabricEnvironmentalEvents.logSculkSpreadChange(world, sculk, stone, world.method_8320(sculk));
            // PortalShapeMixin snapshots the frame's inside (one wide, two high) before createPortal fills it.
            Map<class_2338, class_2680> before = new LinkedHashMap<>();
            for (class_2338 pos : class_2338.method_10097(portal, portal.method_10084())) {
                before.put(pos.method_10062(), world.method_8320(pos));
            }
            set(world, portal, class_2246.NETHER_PORTAL);
            set(world, portal.method_10084(), class_2246.NETHER_PORTAL);
            FabricEnvironmentalEvents.logPortalChanges(world, before);
        });
        return server.blockRowsIn(world, 40);
    }
}
