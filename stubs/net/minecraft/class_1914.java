// Stand-in for Minecraft's TradeOffer: one villager trade (two costs and a result).
package net.minecraft;

public class class_1914 {
    private final class_1799 firstBuy;
    private final class_1799 secondBuy;
    private final class_1799 sell;

    /** The second cost may be the empty stack. */
    public class_1914(class_1799 firstBuy, class_1799 secondBuy, class_1799 sell) {
        this.firstBuy = firstBuy;
        this.secondBuy = secondBuy;
        this.sell = sell;
    }

    public class_1799 method_19272() {
        return firstBuy.method_7972();
    }

    public class_1799 method_8247() {
        return secondBuy.method_7972();
    }

    public class_1799 method_8250() {
        return sell;
    }

    public boolean method_16952(class_1799 first, class_1799 second) {
        // Checks item and count only; Minecraft also matches the costs' components and uses the
        // price-adjusted first cost.
        return covers(first, firstBuy) && covers(second, secondBuy);
    }

    private static boolean covers(class_1799 given, class_1799 cost) {
        if (cost.method_7960()) {
            return given.method_7960();
        }
        return given.method_31574(cost.method_7909()) && given.method_7947() >= cost.method_7947();
    }
}
