// Stand-in for Minecraft's MerchantInventory: the two payment slots and the result slot of a trade menu.
package net.minecraft;

public class class_1725 implements StandInInventory {
    private final class_2371<class_1799> stacks = class_2371.method_10213(3, class_1799.field_8037);
    private class_1914 offer;

    /** getTradeOffer: the offer selected in the menu, or null */
    public class_1914 method_7642() {
        return offer;
    }

    public void setTradeOffer(class_1914 offer) {
        this.offer = offer;
    }

    @Override
    public class_2371<class_1799> stacks() {
        return stacks;
    }
}
