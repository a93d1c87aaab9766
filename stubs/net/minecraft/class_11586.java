// Stand-in for Minecraft's ShelfBlock (1.21.9+): a facing block; shelves side by side form a row.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_11586 extends class_2248 {
    public class_11586() {
        super(class_2741.field_12481, class_2741.field_12508);
    }

    public class_2350 method_72620(class_2680 state) {
        return state.method_11654(class_2741.field_12481);
    }

    /** The shelves in the row through the position: same block and facing, left and right of it. */
    public List<class_2338> method_72623(class_3218 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        List<class_2338> row = new ArrayList<>();
        if (!state.method_27852(this)) {
            return row;
        }
        class_2350 facing = method_72620(state);
        class_2350 side = facing == class_2350.field_11043 || facing == class_2350.field_11035 ? class_2350.field_11034 : class_2350.field_11035;
        for (class_2350 direction : new class_2350[] { side, side.method_10153() }) {
            class_2338 next = pos.method_10093(direction);
            while (world.method_8320(next) == state) {
                row.add(next);
                next = next.method_10093(direction);
            }
        }
        row.add(pos);
        return row;
    }
}
