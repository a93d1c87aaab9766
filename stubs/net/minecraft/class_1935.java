// Stand-in for Minecraft's ItemConvertible: anything that names an item (items themselves here).
package net.minecraft;

public interface class_1935 {
    /** asItem */
    class_1792 method_8389();
}
