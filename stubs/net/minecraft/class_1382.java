// Stand-in for entity.ai.goal.StepAndDestroyBlockGoal (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1382 extends class_1352 {
    /** stepAndDestroyMob: @Shadow final: goal owner */
    public class_1308 field_6589;
}
