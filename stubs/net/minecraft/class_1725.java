// Stand-in for village.MerchantInventory (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1725 implements class_1263 {
    /** getTradeOffer: active offer or null */
    public class_1914 method_7642() {
        throw new UnsupportedOperationException("stand-in");
    }
}
