package net.coreprotect.event;

import static net.coreprotect.event.AutomatedContainerEventsTest.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

import net.coreprotect.TestServer;
import net.coreprotect.database.DatabaseMapper;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Items dropped, picked up, thrown, shot and broken (L7), crafted and traded (L8), through the
 * FabricItemEvents calls of the mixin handlers. Steve and Carl play in the overworld; Alex in the
 * nether, where item-drops and item-transactions are off; Bob in the end, where item-pickups is
 * off. Everyone stands at 0 64 0.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ItemEventsTest {

    /**
     * The order matches the calls in dropPickUpThrowShootBreak. Index 1 is the pickup row that the
     * last test picks out. The drop row reads y 65, not the 64 the player stands on.
     */
    private static final List<String> L7_ROWS = List.of("drop 3 minecraft:diamond @0,65,0", "pickup 5 minecraft:snowball @2,64,2",
            "throw 1 minecraft:egg @0,64,0", "shoot 1 minecraft:arrow @0,64,0", "break 1 minecraft:wooden_shovel @0,64,0");
    private static final List<String> L8_ROWS = List.of("destroy 1 minecraft:oak_log @0,64,0", "create 4 minecraft:oak_planks @0,64,0",
            "sell 3 minecraft:diamond @0,64,0", "buy 1 minecraft:diamond_helmet @0,64,0");

    @TempDir
    static Path gameDir;
    private TestServer server;

    @BeforeAll
    void start() {
        TestServer.writeFile(gameDir.resolve("config/CoreProtect/the_nether.yml"), "item-drops: false\nitem-transactions: false\n");
        TestServer.writeFile(gameDir.resolve("config/CoreProtect/the_end.yml"), "item-pickups: false\n");
        server = TestServer.start(gameDir);
        server.run("join Steve").run("join Carl").run("join Alex").run("join Bob");
        server.onThread(() -> {
            // Moved during setup so every row Alex and Bob make carries their world's config.
            server.player("Alex").method_48105(server.world("the_nether"), 0.5, 64.0, 0.5, Set.of(), 0.0F, 0.0F, false);
            server.player("Bob").method_48105(server.world("the_end"), 0.5, 64.0, 0.5, Set.of(), 0.0F, 0.0F, false);
        });
    }

    @AfterAll
    void stop() {
        server.close();
    }

    /** "action amount item @x,y,z" for each item row of the user. */
    private List<String> items(String user) {
        server.flush();
        return server.rows("SELECT i.action, i.amount, t.type, i.x, i.y, i.z FROM co_item i JOIN co_user u ON u.id = i.user"
                + " JOIN co_type_map t ON t.id = i.type WHERE u.user = ? ORDER BY i.id", user).stream()
                .map(row -> DatabaseMapper.itemActionName(((Number) row.get("action")).intValue()) + " " + row.get("amount") + " "
                        + row.get("type") + " @" + row.get("x") + "," + row.get("y") + "," + row.get("z"))
                .toList();
    }

    /** L7 as the mixin handlers call it; the player stands at 0 64 0. */
    private static void dropPickUpThrowShootBreak(class_3222 player) {
        class_3218 world = player.method_51469();
        // ServerPlayerMixin at the RETURN of dropItem.
        class_1542 dropped = player.method_7329(stack("diamond", 3), false, true);
        // A copy of the dropped entity's stack is logged, giving "drop 3 minecraft:diamond".
        FabricItemEvents.logDrop(player, dropped, dropped.method_6983().method_7972());
        DroppedItemAttribution.track(dropped.method_5667(), player.method_5820());
        // ItemEntityMixin: the stack copied at HEAD, the inventory takes it, TAIL logs what went in.
        class_1542 lying = new class_1542(world, 2.5, 64.0, 2.5, stack("snowball", 5));
        world.method_8649(lying);
        // Copied before insertion. The logged amount is the count before minus the count left on
        // the ground, here 5 - 0 = 5, so a partial pickup logs only what went in.
        class_1799 before = lying.method_6983().method_7972();
        player.method_31548().insertStack(lying.method_6983());
        FabricItemEvents.logPickup(player, lying, before.method_46651(before.method_7947() - lying.method_6983().method_7947()));
        // ProjectileSpawn_v1_21_11Mixin for an egg thrown from a stack, ProjectileWeaponItemMixin for a bow's arrow.
        FabricItemEvents.logThrowAt(player, world, player.method_24515(), stack("egg", 16).method_46651(1));
        // The egg comes from a stack of 16 and the arrow from a stack of 1, yet each row logs just
        // 1.
        FabricItemEvents.logShootAt(player, world, player.method_24515(), stack("arrow", 1).method_46651(1));
        // LivingEntityMixin at the HEAD of playEquipmentBreakEffects.
        FabricItemEvents.logBreakAt(player, stack("wooden_shovel", 1).method_46651(1));
    }

    /** L8: ResultSlotMixin logs each grid slot then the result; MerchantResultSlotMixin the costs then the result. */
    private static void craftAndTrade(class_3222 player) {
        FabricItemEvents.logCraftDestroy(player, stack("oak_log", 1));
        FabricItemEvents.logCraftCreate(player, stack("oak_planks", 4));
        FabricItemEvents.logTradeSell(player, stack("diamond", 3));
        FabricItemEvents.logTradeBuy(player, stack("diamond_helmet", 1));
    }

    @Test
    void droppedPickedUpThrownShotAndBrokenItemsAreLogged() {
        server.onThread(() -> dropPickUpThrowShootBreak(server.player("Steve")));
        assertEquals(L7_ROWS, items("Steve"));
    }

    @Test
    void craftingAndTradingLogWhatWentInAndWhatCameOut() {
        server.onThread(() -> craftAndTrade(server.player("Carl")));
        assertEquals(L8_ROWS, items("Carl"));
    }

    @Test
    void eachKeySwitchesOffOnlyItsOwnActions() {
        server.onThread(() -> {
            // Both players run in one task. Rows are read per user, so the interleaving does not
            // matter.
            for (String name : List.of("Alex", "Bob")) {
                dropPickUpThrowShootBreak(server.player(name));
                craftAndTrade(server.player(name));
            }
        });
        // With item-drops and item-transactions off, Alex keeps only the pickup, so throw, shoot
        // and break count as drops. Bob loses only the pickup and keeps the L8 rows.
        assertEquals(List.of(L7_ROWS.get(1)), items("Alex"));
        List<String> bob = new ArrayList<>(L7_ROWS);
        bob.remove(1);
        bob.addAll(L8_ROWS);
        assertEquals(bob, items("Bob"));
    }
}
