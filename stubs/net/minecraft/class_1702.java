// Stand-in for Minecraft's HungerManager.
package net.minecraft;

/**
 * Food level only; the game's hunger also tracks saturation and exhaustion.
 */
public class class_1702 {
    private int foodLevel = 20;

    public int method_7586() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = Math.max(0, Math.min(20, foodLevel));
    }
}
