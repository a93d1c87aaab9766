// Stand-in for world.explosion.ExplosionImpl (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_9892 implements class_1927 {
    /** explode: run explosion; 1.21.11 returns int (CallbackInfoReturnable<Integer>) */
    public int method_61737() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** destroyBlocks: break affected blocks (HEAD: positions list) */
    public void method_61732(java.util.List<class_2338> arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
