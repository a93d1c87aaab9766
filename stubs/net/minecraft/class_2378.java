// Stand-in for registry.Registry (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_2378<T> extends java.lang.Iterable<T> {
    /** getId: id of a value (null if unregistered) */
    default class_2960 method_10221(T arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** containsId: id registered */
    default boolean method_10250(class_2960 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** iterateEntries: entries in tag (empty if tag unbound) */
    default java.lang.Iterable<class_6880<T>> method_40286(class_6862<T> arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getOrThrow: entry for key (declared in RegistryEntryLookup class_7871) */
    default class_6880.class_6883<T> method_46747(class_5321<T> arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
