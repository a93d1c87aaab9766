// Stand-in for Minecraft's Explosion: what caused an explosion, where and in which world.
package net.minecraft;

public interface class_1927 {
    /** getEntity: causing entity or null */
    class_1297 method_46406();

    /** getPosition */
    class_243 method_55109();

    /** getWorld */
    class_3218 method_64504();
}
