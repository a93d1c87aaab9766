// Stand-in for village.TradeOffer (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1914 {
    /** getDisplayedFirstBuyItem: cost A */
    public class_1799 method_19272() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getDisplayedSecondBuyItem: cost B (may be empty) */
    public class_1799 method_8247() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getSellItem: result */
    public class_1799 method_8250() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** matchesBuyItems: inputs match costs */
    public boolean method_16952(class_1799 arg0, class_1799 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
