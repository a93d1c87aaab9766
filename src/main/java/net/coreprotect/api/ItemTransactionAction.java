/*
 * Static helpers that turn item and container transaction ids into names through DatabaseMapper
 * and map transaction ids to an inventory flag.
 */
package net.coreprotect.api;

import net.coreprotect.database.DatabaseMapper;

public final class ItemTransactionAction {

    private ItemTransactionAction() {
    }

    public static String actionString(int id) {
        return DatabaseMapper.itemActionName(id);
    }

    public static String containerActionString(int id) {
        return DatabaseMapper.containerActionName(id);
    }

    /**
     * Ids 0, 3, 4, 10 and 12 give 1 and every other id gives 0; for example 4 gives 1 and 5 gives
     * 0.
     */
    public static int inventoryActionId(int transactionActionId) {
        return switch (transactionActionId) {
            case 0, 3, 4, 10, 12 -> 1;
            default -> 0;
        };
    }

}
