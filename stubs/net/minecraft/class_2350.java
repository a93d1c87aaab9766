// Stand-in for util.math.Direction (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public enum class_2350 implements class_3542 {
    field_11033, field_11036, field_11043, field_11035, field_11039, field_11034;
    /** getName: lower-case name ("north") */
    public String method_10151() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getOpposite: opposite direction */
    public class_2350 method_10153() {
        throw new UnsupportedOperationException("stand-in");
    }

  public enum class_2353 implements java.lang.Iterable<class_2350> {
        field_11062;
        /** iterator: Iterable (for-each over Type.HORIZONTAL) */
        public java.util.Iterator<class_2350> iterator() {
            throw new UnsupportedOperationException("stand-in");
        }
    }
}
