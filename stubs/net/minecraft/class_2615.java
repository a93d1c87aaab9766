// Stand-in for Minecraft's Hopper: an inventory that pulls items from above a point.
package net.minecraft;

public interface class_2615 extends class_1263 {
    /** getHopperX */
    double method_11266();

    /** getHopperY */
    double method_11264();

    /** getHopperZ */
    double method_11265();
}
