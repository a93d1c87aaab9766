// Stand-in for HoverEvent (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_2568 {

    public record class_10613(class_2561 value) implements class_2568 {
    }

  public static class class_5247 {
        /** SHOW_TEXT: reflective */
        public static final class_2568.class_5247 field_24342 = null; // TODO
    }
}
