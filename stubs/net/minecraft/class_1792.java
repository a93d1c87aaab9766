// Stand-in for Minecraft's Item: an item type with its stack limit, registered in Registries.ITEM.
package net.minecraft;

public class class_1792 implements class_1935 {
    private int maxCount = 64;
    private class_10192 equippable;

    public class_1792() {
    }

    /** Sets how many of this item fit in one stack (64 unless set). */
    public class_1792 maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /** Gives the item the equippable component for the slot, as armour has. */
    public class_1792 equippable(class_1304 slot) {
        this.equippable = new class_10192(slot);
        return this;
    }

    int maxCount() {
        return maxCount;
    }

    class_10192 equippableComponent() {
        return equippable;
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public class_1269 method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }
}
