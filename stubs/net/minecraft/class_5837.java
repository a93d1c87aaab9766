// Stand-in for FilteredMessage (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public record class_5837() {
}
