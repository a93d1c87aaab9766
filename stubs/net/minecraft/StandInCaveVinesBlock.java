// Stand-in block (no Minecraft counterpart of this name): cave vines, which may carry glow berries.
package net.minecraft;

public class StandInCaveVinesBlock extends class_2248 implements class_5803 {
    public static final class_2746 BERRIES = class_2746.method_11825("berries");

    public StandInCaveVinesBlock() {
        super(BERRIES);
        noCollision();
    }
}
