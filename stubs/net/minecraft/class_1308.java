// Stand-in for entity.mob.MobEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    /** mobTick: 1.21.11 "customServerAiStep"; mixin target on WitherEntity */
    public void method_5958(class_3218 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
