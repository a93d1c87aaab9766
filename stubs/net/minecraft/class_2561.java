// Stand-in for Minecraft's Text: a chat component with a style and sibling components.
package net.minecraft;

import java.util.List;

public interface class_2561 extends com.mojang.brigadier.Message {
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    /** copy: shallow copy (same content, style and sibling objects) */
    class_5250 method_27661();

    /** getString: this component's text followed by its siblings' */
    @Override
    String getString();

    /** getStyle */
    class_2583 method_10866();

    /** getSiblings */
    List<class_2561> method_10855();
}
