// Stand-in for block.AbstractBlock (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public abstract class class_4970 {
    /** randomTick: random tick (mixin target on BuddingAmethyst/ChorusFlower/Leaves/Vine) */
    public void method_9514(class_2680 arg0, class_3218 arg1, class_2338 arg2, class_5819 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** scheduledTick: scheduled tick (mixin target on FireBlock) */
    public void method_9588(class_2680 arg0, class_3218 arg1, class_2338 arg2, class_5819 arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getStateForNeighborUpdate: neighbour-update shape (mixin target on ConcretePowderBlock) */
    public class_2680 method_9559(class_2680 arg0, class_4538 arg1, class_10225 arg2, class_2338 arg3, class_2350 arg4, class_2338 arg5, class_2680 arg6, class_5819 arg7) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** onUseWithItem: use with item (mixin target on FlowerPotBlock) */
    public class_1269 method_55765(class_1799 arg0, class_2680 arg1, class_1937 arg2, class_2338 arg3, class_1657 arg4, class_1268 arg5, class_3965 arg6) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** onUse: use without item (mixin target on FlowerPotBlock) */
    public class_1269 method_55766(class_2680 arg0, class_1937 arg1, class_2338 arg2, class_1657 arg3, class_3965 arg4) {
        throw new UnsupportedOperationException("stand-in");
    }

  public static abstract class class_4971 extends class_2688<class_2248, class_2680> {
        /** getBlock: owning block (compared by identity / instanceof) */
        public class_2248 method_26204() {
            throw new UnsupportedOperationException("stand-in");
        }
        /** isAir: air check */
        public boolean method_26215() {
            throw new UnsupportedOperationException("stand-in");
        }
        /** isOf: block identity check */
        public boolean method_27852(class_2248 arg0) {
            throw new UnsupportedOperationException("stand-in");
        }
        /** isIn: block tag membership */
        public boolean method_26164(class_6862<class_2248> arg0) {
            throw new UnsupportedOperationException("stand-in");
        }
        /** getFluidState: fluid in this state */
        public class_3610 method_26227() {
            throw new UnsupportedOperationException("stand-in");
        }
        /** getCollisionShape: collision shape (only isEmpty() read) */
        public class_265 method_26194(class_1922 arg0, class_2338 arg1, class_3726 arg2) {
            throw new UnsupportedOperationException("stand-in");
        }
    }
}
