// Stand-in for nbt.NbtCompound (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public final class class_2487 implements class_2520 {
    public class_2487() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** contains: key present */
    public boolean method_10545(String arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** get: raw element or null */
    public class_2520 method_10580(String arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getCompound: Optional compound (1.21.5+) */
    public java.util.Optional<class_2487> method_10562(String arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getString: Optional string (1.21.5+) */
    public java.util.Optional<String> method_10558(String arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getBoolean: Optional boolean (1.21.5+) */
    public java.util.Optional<Boolean> method_10577(String arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getInt: Optional int (1.21.5+) */
    public java.util.Optional<Integer> method_10550(String arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getLong: Optional long (1.21.5+) */
    public java.util.Optional<Long> method_10537(String arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getFloat: Optional float (1.21.5+) */
    public java.util.Optional<Float> method_10583(String arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getDouble: Optional double (1.21.5+) */
    public java.util.Optional<Double> method_10574(String arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getSize: entry count */
    public int method_10546() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** isEmpty: no entries */
    public boolean method_33133() {
        throw new UnsupportedOperationException("stand-in");
    }
}
