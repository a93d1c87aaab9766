/*
 * Holds one immutable record of an item moving in or out of a container at a block position, for
 * the consumer to write in a batch. Both constructors require actor, action and item type to be
 * non-null, while world, container type, item data, slot and context may be null.
 */
package net.coreprotect.consumer;

import java.util.Objects;

public final class ContainerLogEntry {

    private final long loggedAtUtcMillis;
    private final String actor;
    private final String action;
    private final String world;
    private final int x;
    private final int y;
    private final int z;
    private final String containerType;

    private final String itemType;
    private final String itemData;
    private final int amount;

    /**
     * Boxed, so it can be null, as the shorter constructor leaves it.
     */
    private final Integer slot;
    private final String context;

    public ContainerLogEntry(
            long loggedAtUtcMillis,
            String actor,
            String action,
            String world,
            int x,
            int y,
            int z,
            String containerType,
            String itemType,
            String itemData,
            int amount) {
        // Shorter form for records without slot or context; both are left null.
        this(loggedAtUtcMillis, actor, action, world, x, y, z, containerType, itemType, itemData, amount, null, null);
    }

    public ContainerLogEntry(
            long loggedAtUtcMillis,
            String actor,
            String action,
            String world,
            int x,
            int y,
            int z,
            String containerType,
            String itemType,
            String itemData,
            int amount,
            Integer slot,
            String context) {
        this.loggedAtUtcMillis = loggedAtUtcMillis;
        this.actor = Objects.requireNonNull(actor, "actor");
        this.action = Objects.requireNonNull(action, "action");
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.containerType = containerType;
        this.itemType = Objects.requireNonNull(itemType, "itemType");
        this.itemData = itemData;
        // Negative amounts are stored as 0, e.g. -5 becomes 0; other values pass through
        // unchanged.
        this.amount = Math.max(0, amount);
        this.slot = slot;
        this.context = context;
    }

    public long loggedAtUtcMillis() {
        return loggedAtUtcMillis;
    }

    public String actor() {
        return actor;
    }

    public String action() {
        return action;
    }

    public String world() {
        return world;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int z() {
        return z;
    }

    public String containerType() {
        return containerType;
    }

    public String itemType() {
        return itemType;
    }

    public String itemData() {
        return itemData;
    }

    public int amount() {
        return amount;
    }

    public Integer slot() {
        return slot;
    }

    public String context() {
        return context;
    }
}
