// Stand-in for Minecraft's BlockView: reads blocks and block entities.
package net.minecraft;

public interface class_1922 {
    /** The block state at the position; air where nothing was set. */
    class_2680 method_8320(class_2338 pos);

    /** The block entity at the position, or null. */
    class_2586 method_8321(class_2338 pos);
}
