/*
 * Calls the environmental, block and player event methods the way their mixins do around mob block
 * changes, farmland trampling, dragon egg teleports, flower pots, cake bites and falling blocks.
 * It then reads the rows back with server.blockRowsIn. Each scenario is a helper run twice: once
 * where logging is on, with the rows expected, and once where a world file switches the keys off,
 * with nothing expected. Alex is kept in the end for the whole class, and each scenario uses its
 * own coordinates and its own blockRowsIn argument.
 */
package net.coreprotect.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1540;
import net.minecraft.class_2246;
import net.minecraft.class_2272;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Mob block changes (L23), farmland, dragon eggs, flower pots and cake (L24) and falling blocks
 * (L25). Alex plays in the end, where entity changes, block breaks and places and item
 * transactions are off; the nether has block movement off.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class BlockChangeEventsTest {

    private TestServer server;

    @BeforeAll
    void start(@TempDir Path gameDir) {
        TestServer.writeFile(gameDir.resolve("config/CoreProtect/the_end.yml"),
                "entity-change: false\nblock-break: false\nblock-place: false\nitem-transactions: false\n");
        TestServer.writeFile(gameDir.resolve("config/CoreProtect/the_nether.yml"), "block-movement: false\n");
        server = TestServer.start(gameDir).run("join Steve").run("join Alex");
        // Alex is moved into the end once at start-up, so every scenario run for him falls under
        // the_end.yml.
        server.onThread(() -> server.player("Alex").method_48105(server.world("the_end"), 0.5, 64, 0.5, Set.of(), 0, 0, false));
    }

    @AfterAll
    void stop() {
        server.close();
    }

    private static void set(class_3218 world, class_2338 pos, class_2680 state) {
        world.method_8652(pos, state, 3);
    }

    @Test
    void mobBlockChangesAreLoggedUnderTheMob() {
        assertEquals(List.of("#enderman break 400 64 10 type=minecraft:grass_block", "#enderman place 401 64 10 type=minecraft:grass_block",
                "#fox place 402 64 10 type=minecraft:sweet_berry_bush data=age=1", "#zombie break 403 64 10 type=minecraft:turtle_egg"),
                mobs(server.overworld()));
        // The same mob sequence in the end writes nothing, since entity-change is off there.
        assertEquals(List.of(), mobs(server.world("the_end")));
    }

    private List<String> mobs(class_3218 world) {
        class_2338 taken = new class_2338(400, 64, 10);
        class_2338 bush = new class_2338(402, 64, 10);
        class_2338 egg = new class_2338(403, 64, 10);
        server.onThread(() -> {
            class_2680 grass = class_2246.GRASS_BLOCK.method_9564();
            // The bush starts at age 3 and the fox leaves it at age 1. logEntityBlockChange is
            // given both states and logs the new one as a place, shown as data=age=1.
            class_2680 ripe = class_2246.field_16999.method_9564().method_11657(class_2741.AGE_3, 3);
            set(world, taken, grass);
            set(world, bush, ripe);
            set(world, egg, class_2246.TURTLE_EGG.method_9564());
            // The enderman goals wrap their removeBlock and setBlockState calls.
            world.method_8650(taken, false);
            // The grass state is kept from before the removal, so the break row can name the block
            // that was there. The place goes one step along x, to 401.
            FabricEnvironmentalEvents.logEntityBlockBreak(world, "#enderman", taken, grass);
            set(world, taken.method_10078(), grass);
            FabricEnvironmentalEvents.logEntityBlockPlace(world, "#enderman", taken.method_10078(), grass);
            // A fox picks the berries; a zombie tramples the last egg, named by its type.
            set(world, bush, ripe.method_11657(class_2741.AGE_3, 1));
            FabricEnvironmentalEvents.logEntityBlockChange(world, "#fox", bush, ripe, world.method_8320(bush));
            // The egg state is read before removal and the after state read once it is gone, so
            // the change is logged as a #zombie break of the turtle egg.
            class_2680 eggs = world.method_8320(egg);
            world.method_8650(egg, false);
            FabricEnvironmentalEvents.logEntityBlockChange(world, "#zombie", egg, eggs, world.method_8320(egg));
        });
        return server.blockRowsIn(world, 10);
    }

    @Test
    void farmlandDragonEggsFlowerPotsAndCakeAreCreditedToThePlayer() {
        assertEquals(List.of("Steve break 410 65 20 type=minecraft:wheat data=age=0",
                "Steve break 410 64 20 type=minecraft:farmland data=moisture=0", "Steve place 410 64 20 type=minecraft:dirt",
                "Steve break 411 64 20 type=minecraft:dragon_egg", "Steve place 411 66 20 type=minecraft:dragon_egg",
                "Steve interaction 413 64 20 type=minecraft:cake data=bites=0", "Steve break 412 64 20 type=minecraft:flower_pot", "Steve place 412 64 20 type=minecraft:potted_poppy",
                "Steve break 413 64 20 type=minecraft:cake data=bites=0", "Steve place 413 64 20 type=minecraft:cake data=bites=1"),
                playerChanges(server.player("Steve")));
        // Alex in the end yields no rows at all, with block-break, block-place and
        // item-transactions off there.
        assertEquals(List.of(), playerChanges(server.player("Alex")));
    }

    private List<String> playerChanges(class_3222 player) {
        class_3218 world = player.method_51469();
        String name = player.method_7334().name();
        class_2338 farmland = new class_2338(410, 64, 20);
        class_2338 egg = new class_2338(411, 64, 20);
        class_2338 pot = new class_2338(412, 64, 20);
        class_2338 cake = new class_2338(413, 64, 20);
        server.onThread(() -> {
            set(world, farmland, class_2246.field_10362.method_9564());
            set(world, farmland.method_10084(), class_2246.field_10293.method_9564());
            set(world, egg, class_2246.field_10081.method_9564());
            set(world, pot, class_2246.FLOWER_POT.method_9564());
            set(world, cake, class_2246.field_10183.method_9564());
            // FarmlandBlockMixin at the head of setToDirt, before the crop and the farmland go.
            FabricBlockEvents.logFarmlandTrample(player, world.method_8320(farmland), world, farmland);
            set(world, farmland.method_10084(), class_2246.AIR.method_9564());
            set(world, farmland, class_2246.field_10566.method_9564());
            // The player hits the egg; DragonEggBlockMixin wraps the set at the spot it teleports to.
            AttackBlockCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, egg, class_2350.field_11036);
            class_2680 eggState = world.method_8320(egg);
            set(world, egg.method_10084().method_10084(), eggState);
            // Logged with the same state at both ends: a break at the egg's old spot and a place
            // two blocks up, at y 66, where the copy was set.
            FabricBlockEvents.logDragonEggTeleport(world, egg, eggState, egg.method_10084().method_10084(), eggState);
            world.method_8650(egg, false);
        });
        // The use command on the cake runs between the two thread blocks. That is why its
        // interaction row sits between the egg rows and the pot rows.
        server.run("use " + name + " 413 64 20");
        server.onThread(() -> {
            // FlowerPotBlockMixin at the return of onUseWithItem compares the pot with what it was.
            class_2680 emptyPot = world.method_8320(pot);
            set(world, pot, class_2246.POTTED_POPPY.method_9564());
            // The state read before the poppy is set is the empty pot, so the change logs a break
            // of flower_pot and a place of potted_poppy.
            FabricBlockEvents.logFlowerPotChange(world, player, pot, emptyPot, world.method_8320(pot));
            // The bite: the cake loses a slice and ServerPlayerMixin sees the food level rise by 2.
            set(world, cake, world.method_8320(cake).method_11657(class_2272.field_10739, 1));
            // The level is lowered and then raised by 2, so onCakeFoodLevelChange sees a rise. It
            // logs the cake as broken at bites=0 and placed at bites=1 under the player.
            player.method_7344().setFoodLevel(player.method_7344().method_7586() - 2);
            player.method_7344().setFoodLevel(player.method_7344().method_7586() + 2);
            FabricPlayerEvents.onCakeFoodLevelChange(player);
        });
        return server.blockRowsIn(world, 20);
    }

    @Test
    void fallingBlocksAreCreditedToWhoPlacedThem() {
        // The stone at y 69 holds the sand in place when Steve places it. fall() then clears that
        // spot and puts stone at y 63, so the sand lands at y 64.
        server.onThread(() -> set(server.overworld(), new class_2338(420, 69, 30), class_2246.STONE.method_9564()));
        server.run("place Steve sand 420 70 30");
        assertEquals(List.of("Steve place 420 70 30 type=minecraft:sand", "Steve break 420 70 30 type=minecraft:sand",
                "Steve place 420 64 30 type=minecraft:sand"), fall(server.overworld()));
        server.onThread(() -> set(server.world("the_nether"), new class_2338(420, 70, 30), class_2246.SAND.method_9564()));
        // In the nether, with block-movement off, the fall writes no rows; this sand is set
        // directly rather than placed by a player.
        assertEquals(List.of(), fall(server.world("the_nether")));
    }

    private List<String> fall(class_3218 world) {
        class_2338 sand = new class_2338(420, 70, 30);
        server.onThread(() -> {
            set(world, sand.method_10074(), class_2246.AIR.method_9564());
            set(world, new class_2338(420, 63, 30), class_2246.STONE.method_9564());
            // FallingBlockEntityMixin at the return of spawnFromBlock, then after the tick it lands in.
            class_2680 state = world.method_8320(sand);
            class_1540 falling = class_1540.method_40005(world, sand, state);
            // The falling entity's id is captured with the block's position and state, so the
            // landing can be credited to whoever placed the block at that spot.
            FabricEnvironmentalEvents.captureFallingBlockSpawn(world, sand, state, falling.method_5667());
            FabricEnvironmentalEvents.logFallingBlockBreak(world, sand, state);
            // Ticks the entity until method_5805 turns false. The place is logged only when the
            // block at its final position is the same block it carried.
            while (falling.method_5805()) {
                falling.method_5773();
            }
            class_2680 landed = world.method_8320(falling.method_24515());
            if (landed.method_27852(falling.method_6962().method_26204())) {
                FabricEnvironmentalEvents.logFallingBlockPlace(world, falling.method_24515(), landed, falling.method_5667());
            }
        });
        return server.blockRowsIn(world, 30);
    }
}
