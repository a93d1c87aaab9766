// Stand-in for entity.boss.dragon.EnderDragonEntity (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_1510 extends class_1308 {
    /** destroyBlocks: dragon block breaking (wraps ServerWorld.removeBlock) */
    public boolean method_6821(class_3218 arg0, class_238 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
