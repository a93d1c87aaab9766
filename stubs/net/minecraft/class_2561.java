// Stand-in for text.Text (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_2561 extends com.mojang.brigadier.Message {
    /** literal: literal text */
    static class_5250 method_43470(String arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** empty: empty mutable text */
    static class_5250 method_43473() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** copy: mutable copy */
    default class_5250 method_27661() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getString: plain text (brigadier Message name, not intermediary) */
    default String getString() {
        throw new UnsupportedOperationException("stand-in");
    }
}
