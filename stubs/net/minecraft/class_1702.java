// Stand-in for entity.player.HungerManager (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1702 {
    /** getFoodLevel: food level 0..20 */
    public int method_7586() {
        throw new UnsupportedOperationException("stand-in");
    }
}
