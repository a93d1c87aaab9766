/*
 * Drives the container and dispense event methods directly, calling them in the order the mixin
 * handlers use: state captured at HEAD, logging call at RETURN. The scenarios cover hoppers,
 * furnaces, crafters, copper golems, dispensers and droppers, and the test then reads back the
 * co_container and co_block rows. Helpers build stacks, place blocks so their block entities
 * exist, and replay a hopper transfer, an item pickup and a dispense, each taking a snapshot
 * before the change. One server is shared by all tests, each at its own x coordinates. Per-world
 * files switch keys off in the nether and the end, so the last test can check that nothing is
 * written there.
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
import net.coreprotect.database.DatabaseMapper;
import net.minecraft.class_1263;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2315;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2614;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Hoppers, furnaces, crafters, copper golems, dispensers and droppers moving items (L5, L21), run
 * through the event methods their mixin handlers call, in the handlers' HEAD/RETURN order. The
 * nether switches container-transactions off and the end hopper-transactions and block-place.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class AutomatedContainerEventsTest {

    @TempDir
    static Path gameDir;
    private TestServer server;

    @BeforeAll
    void start() {
        TestServer.writeFile(gameDir.resolve("config/CoreProtect/the_nether.yml"), "container-transactions: false\n");
        TestServer.writeFile(gameDir.resolve("config/CoreProtect/the_end.yml"), "hopper-transactions: false\nblock-place: false\n");
        server = TestServer.start(gameDir);
    }

    @AfterAll
    void stop() {
        server.close();
    }

    /**
     * Builds a stack of count items from a short id such as "diamond", resolved through
     * method_60656 before the registry lookup; row output shows the item as minecraft:diamond.
     */
    static class_1799 stack(String id, int count) {
        return new class_1799(class_7923.field_41178.get(class_2960.method_60656(id)), count);
    }

    /** Sets the block the way the game does, so the world creates its block entity. */
    @SuppressWarnings("unchecked")
    private static <T> T place(class_3218 world, class_2338 pos, class_2248 block) {
        world.method_8501(pos, block.method_9564());
        // The cast is unchecked: the caller's variable type picks T, so pairing a block with the
        // wrong container type fails with ClassCastException at that assignment.
        return (T) world.method_8321(pos);
    }

    /** HopperBlockEntity.transfer wrapped as HopperBlockEntityMixin does: a copy at HEAD, the rest at RETURN. */
    private static void transfer(class_1263 from, class_1263 to, class_1799 stack) {
        // The copy must be taken before the transfer call because that call changes the stack.
        // logHopperMove then gets both this copy and what the call returns, and logs the
        // difference.
        class_1799 before = stack.method_7972();
        FabricContainerEvents.logHopperMove(from, to, before, class_2614.method_11260(from, to, stack, class_2350.field_11033));
    }

    /** HopperBlockEntity.extract(inventory, itemEntity): the entity's stack copied at HEAD, then emptied as far as it fit. */
    private static void pickUp(class_2614 hopper, class_1542 item) {
        class_1799 before = item.method_6983().method_7972();
        // The item entity's stack count is set to the count of the stack the transfer returns.
        // That leaves the entity holding only what did not fit before the pickup is logged against
        // the copy.
        item.method_6983().method_7939(class_2614.method_11260(null, hopper, item.method_6983(), null).method_7947());
        FabricContainerEvents.logHopperItemPickup(hopper, item, before);
    }

    /**
     * DispenserBlock.dispense wrapped as DispenserBlockMixin does: HEAD, the wrapped behaviour
     * call (which uses one item of the slot), RETURN.
     */
    private static void dispense(class_3218 world, class_2338 pos, Runnable behaviour) {
        class_2680 state = world.method_8320(pos);
        class_1263 container = (class_1263) world.method_8321(pos);
        // The target is the block one step from the dispenser along its facing property. Its state
        // is passed to beginDispense so the place, if any, can be found after the behaviour runs.
        class_2338 target = pos.method_10093(state.method_11654(class_2315.field_10918)).method_10062();
        FabricDispenseEvents.beginDispense(world, pos, state, FabricContainerEvents.snapshotAutomationItems(container), target,
                world.method_8320(target));
        // The slot-0 stack is captured before the behaviour so the dispensed item is known even
        // once the slot changes.
        class_1799 stack = container.method_5438(0);
        FabricDispenseEvents.captureDispensedItem(stack);
        behaviour.run();
        // Slot 0 is set to a copy one smaller: 2 shulker boxes become 1. completeDispense then
        // compares this with the snapshot and logs a remove of 1.
        container.method_5447(0, stack.method_46651(stack.method_7947() - 1));
        FabricDispenseEvents.completeDispense(world, pos, state);
    }

    /** "actor add|remove amount item container" for each container row at the position. */
    private List<String> containerRows(class_2338 pos) {
        // Joins co_type_map twice, once for the item and once for the container's type. Rows are
        // sorted, so assertions do not depend on write order, and expected lists are written
        // alphabetically.
        return server.rows("SELECT u.user, c.action, c.amount, t.type, ct.type AS container FROM co_container c"
                + " JOIN co_user u ON u.id = c.user JOIN co_type_map t ON t.id = c.type JOIN co_type_map ct ON ct.id = c.container_type"
                + " WHERE c.x = ? AND c.y = ? AND c.z = ?", pos.method_10263(), pos.method_10264(), pos.method_10260()).stream()
                .map(row -> row.get("user") + " " + DatabaseMapper.containerActionName(((Number) row.get("action")).intValue()) + " "
                        + row.get("amount") + " " + row.get("type") + " " + row.get("container"))
                .sorted().toList();
    }

    /**
     * Unlike containerRows, this keeps insertion order by id, so the sequence of block actions is
     * part of what is checked.
     */
    private List<String> blockRows(class_2338 pos) {
        return server.rows("SELECT u.user, b.action, t.type FROM co_block b JOIN co_user u ON u.id = b.user"
                + " JOIN co_type_map t ON t.id = b.type WHERE b.x = ? AND b.y = ? AND b.z = ? ORDER BY b.id",
                pos.method_10263(), pos.method_10264(), pos.method_10260()).stream()
                .map(row -> row.get("user") + " " + DatabaseMapper.blockActionName(((Number) row.get("action")).intValue()) + " " + row.get("type"))
                .toList();
    }

    @Test
    void hopperMovesLogTheContainerTheyEmptyOrFill() {
        class_2338 above = new class_2338(10, 65, 10);
        class_2338 below = new class_2338(10, 63, 10);
        server.onThread(() -> {
            class_3218 world = server.overworld();
            class_1263 source = place(world, above, class_2246.field_10034);
            class_2614 hopper = place(world, new class_2338(10, 64, 10), class_2246.field_10312);
            class_1263 target = place(world, below, class_2246.field_10034);
            source.method_5447(0, stack("diamond", 3));
            // The hopper pulls one item out of the chest above, then pushes it into the chest below.
            transfer(source, hopper, source.removeStack(0, 1));
            transfer(hopper, target, hopper.removeStack(0, 1));
        });
        server.flush();
        assertEquals(List.of("#hopper remove 1 minecraft:diamond minecraft:chest"), containerRows(above));
        assertEquals(List.of("#hopper add 1 minecraft:diamond minecraft:chest"), containerRows(below));
    }

    @Test
    void hopperPickupIsCreditedToThePlayerWhoDroppedTheItem() {
        class_2338 pos = new class_2338(12, 64, 10);
        server.run("join Steve");
        server.onThread(() -> {
            class_3222 steve = server.player("Steve");
            class_2614 hopper = place(server.overworld(), pos, class_2246.field_10312);
            // ServerPlayerMixin at the RETURN of dropItem.
            class_1542 dropped = steve.method_7329(stack("stick", 2), false, true);
            FabricItemEvents.logDrop(steve, dropped, dropped.method_6983().method_7972());
            DroppedItemAttribution.track(dropped.method_5667(), steve.method_5820());
            pickUp(hopper, dropped);
            pickUp(hopper, new class_1542(server.overworld(), 12.5, 65.0, 10.5, stack("diamond", 1)));
        });
        server.flush();
        assertEquals(List.of("#hopper add 1 minecraft:diamond minecraft:hopper", "Steve add 2 minecraft:stick minecraft:hopper"),
                containerRows(pos));
    }

    @Test
    void furnaceCrafterAndCopperGolemChangesAreLoggedUnderTheirActor() {
        class_2338 furnacePos = new class_2338(14, 64, 10);
        class_2338 crafterPos = new class_2338(16, 64, 10);
        class_2338 chestPos = new class_2338(18, 64, 10);
        server.onThread(() -> {
            class_3218 world = server.overworld();
            class_1263 furnace = place(world, furnacePos, class_2246.field_10181);
            furnace.method_5447(0, stack("cobblestone", 4));
            furnace.method_5447(1, stack("oak_planks", 2));
            // AbstractFurnaceBlockEntityMixin around a tick that burns one plank and smelts one stone.
            var furnaceBefore = FabricContainerEvents.snapshotAutomationItems(furnace);
            furnace.removeStack(0, 1);
            furnace.removeStack(1, 1);
            furnace.method_5447(2, stack("stone", 1));
            FabricContainerEvents.logAutomatedContainerChange(world, furnacePos, world.method_8320(furnacePos), furnace, "#furnace", furnaceBefore);

            // CrafterBlockEntityMixin around a craft that uses one log.
            class_1263 crafter = place(world, crafterPos, class_2246.field_46797);
            // Two logs in slot 4, one removed by the craft, so the only row is a remove of 1.
            crafter.method_5447(4, stack("oak_log", 2));
            var crafterBefore = FabricContainerEvents.snapshotAutomationItems(crafter);
            crafter.removeStack(4, 1);
            FabricContainerEvents.logAutomatedContainerChange(world, crafterPos, world.method_8320(crafterPos), crafter, "#crafter", crafterBefore);

            // TransportItemsBetweenContainersMixin around a copper golem taking an item from a chest.
            class_1263 chest = place(world, chestPos, class_2246.field_10034);
            chest.method_5447(0, stack("diamond", 5));
            // The golem's take is logged on the chest it emptied, with the actor name passed in by
            // the caller, and the container type read from the chest itself.
            var chestBefore = FabricContainerEvents.snapshotAutomationItems(chest);
            chest.removeStack(0, 1);
            FabricContainerEvents.logAutomatedContainerChange(world, chestPos, world.method_8320(chestPos), chest, "#copper_golem", chestBefore);
        });
        server.flush();
        assertEquals(List.of("#furnace add 1 minecraft:stone minecraft:furnace", "#furnace remove 1 minecraft:cobblestone minecraft:furnace",
                "#furnace remove 1 minecraft:oak_planks minecraft:furnace"), containerRows(furnacePos));
        assertEquals(List.of("#crafter remove 1 minecraft:oak_log minecraft:crafter"), containerRows(crafterPos));
        assertEquals(List.of("#copper_golem remove 1 minecraft:diamond minecraft:chest"), containerRows(chestPos));
    }

    @Test
    void dispenserPlacingABlockLogsThePlaceAndTheItemItUsed() {
        class_2338 pos = new class_2338(20, 64, 10);
        class_2338 target = new class_2338(20, 64, 9);
        server.onThread(() -> {
            class_3218 world = server.overworld();
            class_1263 dispenser = place(world, pos, class_2246.field_10200);
            dispenser.method_5447(0, stack("shulker_box", 2));
            // The behaviour places a shulker box at the target. completeDispense logs it as a
            // #dispenser block place alongside the remove of one box from the dispenser.
            dispense(world, pos, () -> world.method_8501(target, class_2246.SHULKER_BOX.method_9564()));
        });
        server.flush();
        assertEquals(List.of("#dispenser remove 1 minecraft:shulker_box minecraft:dispenser"), containerRows(pos));
        assertEquals(List.of("#dispenser block_place minecraft:shulker_box"), blockRows(target));
    }

    @Test
    void dropperDroppingAnItemLogsOnlyItsInventoryAsDropper() {
        class_2338 pos = new class_2338(22, 64, 10);
        server.onThread(() -> {
            class_3218 world = server.overworld();
            class_1263 dropper = place(world, pos, class_2246.field_10228);
            dropper.method_5447(0, stack("diamond", 2));
            // The dropper's behaviour only spawns an item entity, so the block in front is
            // unchanged and only the inventory row is written.
            dispense(world, pos, () -> world.method_8649(new class_1542(world, 22.5, 64.5, 9.5, stack("diamond", 1))));
        });
        server.flush();
        assertEquals(List.of("#dropper remove 1 minecraft:diamond minecraft:dropper"), containerRows(pos));
        assertEquals(List.of(), blockRows(new class_2338(22, 64, 9)));
    }

    @Test
    void switchedOffKeysWriteNothing() {
        server.onThread(() -> {
            // Nether, container-transactions off: hopper moves and furnace ticks.
            class_3218 nether = server.world("the_nether");
            class_1263 chest = place(nether, new class_2338(30, 64, 10), class_2246.field_10034);
            class_2614 hopper = place(nether, new class_2338(30, 65, 10), class_2246.field_10312);
            hopper.method_5447(0, stack("diamond", 1));
            // Container-transactions off in the nether suppresses both the hopper move here and
            // the furnace change below.
            transfer(hopper, chest, hopper.removeStack(0, 1));
            class_2338 furnacePos = new class_2338(32, 64, 10);
            class_1263 furnace = place(nether, furnacePos, class_2246.field_10181);
            var before = FabricContainerEvents.snapshotAutomationItems(furnace);
            furnace.method_5447(2, stack("stone", 1));
            FabricContainerEvents.logAutomatedContainerChange(nether, furnacePos, nether.method_8320(furnacePos), furnace, "#furnace", before);

            // End, hopper-transactions and block-place off: a hopper move and a dispenser placing a block.
            class_3218 end = server.world("the_end");
            class_1263 endChest = place(end, new class_2338(34, 64, 10), class_2246.field_10034);
            class_2614 endHopper = place(end, new class_2338(34, 65, 10), class_2246.field_10312);
            endHopper.method_5447(0, stack("diamond", 1));
            // In the end, hopper-transactions off drops this move, and block-place off drops the
            // dispenser's place. The empty co_container result also shows that the dispenser's own
            // inventory change goes unlogged there.
            transfer(endHopper, endChest, endHopper.removeStack(0, 1));
            class_1263 dispenser = place(end, new class_2338(36, 64, 10), class_2246.field_10200);
            dispenser.method_5447(0, stack("shulker_box", 1));
            dispense(end, new class_2338(36, 64, 10), () -> end.method_8501(new class_2338(36, 64, 9), class_2246.SHULKER_BOX.method_9564()));
        });
        server.flush();
        // Every other test in this class stays below x 30, so these two queries see only this
        // test's positions in both worlds.
        assertEquals(List.of(), server.rows("SELECT id FROM co_container WHERE x >= 30"));
        assertEquals(List.of(), server.rows("SELECT id FROM co_block WHERE x >= 30"));
    }
}
