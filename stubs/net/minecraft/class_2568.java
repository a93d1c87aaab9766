// Stand-in for Minecraft's HoverEvent: one record per action (the mod builds them reflectively).
package net.minecraft;

public interface class_2568 {

    /** ShowText */
    public record class_10613(class_2561 value) implements class_2568 {
    }

    /** Action: only for the pre-1.21.5 constructor the mod falls back to; not present here */
    public static class class_5247 {
        public static final class_2568.class_5247 field_24342 = new class_5247();
    }
}
