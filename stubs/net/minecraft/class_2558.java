// Stand-in for Minecraft's ClickEvent: one record per action (the mod builds them reflectively).
package net.minecraft;

public interface class_2558 {

    /** OpenUrl */
    public record class_10608(java.net.URI uri) implements class_2558 {
    }

    /** RunCommand */
    public record class_10609(String command) implements class_2558 {
    }

    /** Action: only for the pre-1.21.5 constructor the mod falls back to; not present here */
    public enum class_2559 {
        ;
    }
}
