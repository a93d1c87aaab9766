// Stand-in for Minecraft's BucketItem: a bucket holding one fluid (the empty fluid for an empty bucket).
package net.minecraft;

public class class_1755 extends class_1792 {
    private final class_3611 fluid;

    public class_1755(class_3611 fluid) {
        this.fluid = fluid;
    }

    public class_3611 method_74140() {
        return fluid;
    }
}
