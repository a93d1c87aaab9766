// Stand-in for net.fabricmc.loader.api.MappingResolver (net.fabricmc.loader.api); just enough for the mod to compile and run here.
package net.fabricmc.loader.api;

public interface MappingResolver {
    /** mapClassName: (ns, "net.minecraft.class_X") -> runtime class name */
    default String mapClassName(String arg0, String arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** mapMethodName: (ns, owner(dotted), name, descriptor) -> runtime name */
    default String mapMethodName(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** mapFieldName: (ns, owner, name, descriptor) -> runtime name */
    default String mapFieldName(String arg0, String arg1, String arg2, String arg3) {
        throw new UnsupportedOperationException("stand-in");
    }
}
