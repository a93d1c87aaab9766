// Stand-in for state.State (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2688<O, S> {
    /** get: property value (throws if absent; code checks contains first) */
    public <T extends Comparable<T>> T method_11654(class_2769<T> arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** with: copy with property value */
    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> arg0, V arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** contains: has property */
    public boolean method_28498(class_2769<?> arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getProperties: all properties (serialised as name=value) */
    public java.util.Collection<class_2769<?>> method_28501() {
        throw new UnsupportedOperationException("stand-in");
    }
}
