// Stand-in for util.collection.DefaultedList (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2371<E> extends java.util.AbstractList<E> {
    /** get: plain List method */
    public E get(int arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** size: plain List method */
    public int size() {
        throw new UnsupportedOperationException("stand-in");
    }
}
