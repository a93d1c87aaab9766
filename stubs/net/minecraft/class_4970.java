// Stand-in for Minecraft's AbstractBlock: the vanilla defaults of the block callbacks, and block states.
package net.minecraft;

public abstract class class_4970 {
    public void method_9514(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
    }

    public void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
    }

    public class_2680 method_9559(class_2680 state, class_4538 world, class_10225 ticks, class_2338 pos,
            class_2350 direction, class_2338 neighborPos, class_2680 neighborState, class_5819 random) {
        return state;
    }

    public class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
            class_1657 player, class_1268 hand, class_3965 hit) {
        return class_1269.field_5811;
    }

    public class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player,
            class_3965 hit) {
        return class_1269.field_5811;
    }

    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 block, java.util.Map<class_2769<?>, Comparable<?>> values) {
            super(block, values);
        }

        public class_2248 method_26204() {
            return owner;
        }

        public boolean method_26215() {
            return owner.air;
        }

        public boolean method_27852(class_2248 block) {
            return owner == block;
        }

        public boolean method_26164(class_6862<class_2248> tag) {
            return class_7923.field_41175.isIn(owner, tag);
        }

        public class_3610 method_26227() {
            return owner.fluidState((class_2680) this);
        }

        public class_265 method_26194(class_1922 world, class_2338 pos, class_3726 context) {
            // Gives only a full cube or nothing; the game asks the block for its real shape.
            return owner.collidable ? class_265.FULL : class_265.EMPTY;
        }
    }
}
