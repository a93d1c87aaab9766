// Stand-in for entity.ai.goal.Goal (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_1352 {
    /** tick: goal tick (mixin target on several goals) */
    public void method_6268() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** start: goal start (mixin target on SilverfishEntity$WanderAndInfestGoal) */
    public void method_6269() {
        throw new UnsupportedOperationException("stand-in");
    }
}
