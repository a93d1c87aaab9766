// Stand-in for text.Style (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2583 {
    /** EMPTY: empty style */
    public static final class_2583 field_24360 = null; // TODO
    /** withColor: colour (rgb) */
    public class_2583 method_27703(class_5251 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** withColor: colour (formatting) */
    public class_2583 method_10977(class_124 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** withFormatting: add bold/italic/... */
    public class_2583 method_27706(class_124 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** withClickEvent: click event */
    public class_2583 method_10958(class_2558 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** withHoverEvent: hover event */
    public class_2583 method_10949(class_2568 arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
