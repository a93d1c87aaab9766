// Stand-in for Minecraft's ItemPlacementContext: where a block item used on a block face would place its block.
package net.minecraft;

import java.util.Set;

public class class_1750 extends class_1838 {
    /** Plants a placed block replaces, besides air and fluids. */
    private static final Set<String> REPLACEABLE = Set.of("short_grass", "tall_grass", "fern", "large_fern", "dead_bush",
            "seagrass", "vine", "glow_lichen", "hanging_roots", "crimson_roots", "warped_roots", "nether_sprouts");

    public class_1750(class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        super(player, hand, stack, hit);
    }

    /** getBlockPos: the block next to the clicked face */
    @Override
    public class_2338 method_8037() {
        // Always the neighbour here; Minecraft uses the clicked block itself when that block can
        // be replaced.
        return hit.method_17777().method_10093(hit.method_17780());
    }

    /** canPlace: the position holds air, a fluid block or a replaceable plant */
    public boolean method_7716() {
        class_1937 world = method_8045();
        if (world == null) {
            return false;
        }
        class_2680 state = world.method_8320(method_8037());
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        return state.method_26215() || state.method_26204() instanceof class_2404 || id != null && REPLACEABLE.contains(id.method_12832());
    }
}
