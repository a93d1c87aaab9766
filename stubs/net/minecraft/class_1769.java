// Stand-in for Minecraft's DyeItem: a dye of one colour.
package net.minecraft;

public class class_1769 extends class_1792 {
    private final class_1767 color;

    public class_1769(class_1767 color) {
        this.color = color;
    }

    public class_1767 getColor() {
        return color;
    }
}
