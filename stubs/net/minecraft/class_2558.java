// Stand-in for ClickEvent (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_2558 {

    public record class_10608(java.net.URI uri) implements class_2558 {
    }

    public record class_10609(String command) implements class_2558 {
    }

  public enum class_2559 {
        ;
    }
}
