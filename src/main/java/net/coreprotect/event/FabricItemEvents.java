/*
 * Turns player item events (drops, pickups, breaks, throws, shots, crafting and trades) into
 * "item" log entries for the runtime. The public entry points take the world and block position
 * from the item entity or from the player. They pass the stack to logItem, or to
 * logProjectileItem, which always records an amount of one. Both reject empty stacks and lead into
 * logItemDataInternal. That method checks the runtime, the config, whether the action is enabled,
 * that the world is server-side, and the actor and item blacklists. It then builds a
 * space-separated key=value string and hands one LogEntry to runtime.log.
 */
package net.coreprotect.event;

import net.coreprotect.config.CoreProtectConfig;
import net.coreprotect.consumer.LogEntry;
import net.coreprotect.services.CoreProtectRuntime;
import net.coreprotect.util.ItemUtils;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

public final class FabricItemEvents {

    private FabricItemEvents() {
    }

    public static void logDrop(class_3222 player, class_1542 itemEntity, class_1799 stack) {
        // A null item entity gives a null level and position, which logItemDataInternal rejects,
        // so nothing is logged.
        logItem(player, itemEntity == null ? null : itemEntity.method_73183(),
                itemEntity == null ? null : itemEntity.method_24515(), stack, "drop");
    }

    public static void logPickup(class_3222 player, class_1542 itemEntity, class_1799 stack) {
        logItem(player, itemEntity == null ? null : itemEntity.method_73183(),
                itemEntity == null ? null : itemEntity.method_24515(), stack, "pickup");
    }

    public static void logDropAt(class_3222 player, class_1937 level, class_2338 pos, class_1799 stack) {
        logItem(player, level, pos, stack, "drop");
    }

    public static void logBreakAt(class_3222 player, class_1799 stack) {
        // Break, craft and trade events are placed at the player's own world and position, not at
        // the item's.
        logItem(player, player == null ? null : player.method_51469(),
                player == null ? null : player.method_24515(), stack, "break");
    }

    public static void logThrowAt(class_3222 player, class_1937 level, class_2338 pos, class_1799 stack) {
        logProjectileItem(player, level, pos, stack, "throw");
    }

    public static void logShootAt(class_3222 player, class_1937 level, class_2338 pos, class_1799 stack) {
        logProjectileItem(player, level, pos, stack, "shoot");
    }

    public static void logCraftCreate(class_3222 player, class_1799 stack) {
        logItem(player, player == null ? null : player.method_51469(),
                player == null ? null : player.method_24515(), stack, "create");
    }

    public static void logCraftDestroy(class_3222 player, class_1799 stack) {
        logItem(player, player == null ? null : player.method_51469(),
                player == null ? null : player.method_24515(), stack, "destroy");
    }

    public static void logTradeBuy(class_3222 player, class_1799 stack) {
        logItem(player, player == null ? null : player.method_51469(),
                player == null ? null : player.method_24515(), stack, "buy");
    }

    public static void logTradeSell(class_3222 player, class_1799 stack) {
        logItem(player, player == null ? null : player.method_51469(),
                player == null ? null : player.method_24515(), stack, "sell");
    }

    public static void logItemData(class_3222 player, class_1937 level, class_2338 pos, String itemType,
            String itemData, int amount, String itemAction) {
        // Skips the stack checks: the caller supplies the type, data and amount directly, and the
        // shared checks still drop a blank type or an amount of zero or less.
        logItemDataInternal(player, level, pos, itemType, itemData, amount, itemAction);
    }

    private static void logItem(class_3222 player, class_1937 level, class_2338 pos, class_1799 stack,
            String itemAction) {
        // An empty stack or a count of zero or less ends here; otherwise the whole count is
        // logged, so dropping a stack of 16 records amount=16.
        if (stack == null || stack.method_7960() || stack.method_7947() <= 0) {
            return;
        }
        logItemDataInternal(player, level, pos, ItemUtils.itemType(stack), ItemUtils.itemData(stack),
                stack.method_7947(), itemAction);
    }

    // Projectiles are logged one at a time, regardless of the stack size.
    private static void logProjectileItem(class_3222 player, class_1937 level, class_2338 pos, class_1799 stack,
            String itemAction) {
        if (stack == null || stack.method_7960() || stack.method_7947() <= 0) {
            return;
        }
        // Shooting from a stack of 64 arrows records amount=1, not 64.
        logItemDataInternal(player, level, pos, ItemUtils.itemType(stack), ItemUtils.itemData(stack), 1, itemAction);
    }

    private static void logItemDataInternal(class_3222 player, class_1937 level, class_2338 pos, String itemType,
            String itemData, int amount, String itemAction) {
        CoreProtectRuntime runtime = FabricEventSupport.runtime();
        CoreProtectConfig config = FabricEventSupport.config(runtime, level);
        // Only server-side worlds are logged.
        if (runtime == null || config == null || !config.itemLoggingActionEnabled(itemAction)
                || player == null || level == null || level.method_8608() || pos == null || amount <= 0) {
            return;
        }

        // The actor is checked against the blacklist on its own first, so a blacklisted actor is
        // rejected before its item type is looked at.
        String actor = FabricEventSupport.actor(player);
        if (FabricEventSupport.isBlacklisted(runtime, actor)) {
            return;
        }

        // A blank or air item type is never logged, even when it comes in through logItemData.
        if (itemType == null || itemType.isBlank() || "minecraft:air".equals(itemType)) {
            return;
        }
        // A second blacklist check pairs the actor with the item type, so an actor can be skipped
        // for some items only.
        if (FabricEventSupport.isBlacklisted(runtime, actor, itemType)) {
            return;
        }

        // Building the string this way gives, for example, "type=minecraft:stone item_action=drop
        // amount=16".
        StringBuilder data = new StringBuilder("type=").append(itemType)
                .append(" item_action=").append(itemAction)
                .append(" amount=").append(amount);
        if (itemData != null && !itemData.isBlank()) {
            // Spaces in the item data become underscores, so they cannot be read as separators
            // between the space-separated fields.
            data.append(" item_data=").append(itemData.replace(' ', '_'));
        }
        // Each entry carries the current time in milliseconds, the "item" category, the world name
        // and the block coordinates of pos.
        runtime.log(new LogEntry(System.currentTimeMillis(), actor, "item", FabricEventSupport.worldName(level),
                pos.method_10263(), pos.method_10264(), pos.method_10260(), data.toString()));
    }
}
