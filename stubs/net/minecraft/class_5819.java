// Stand-in for Minecraft's Random: param type only.
package net.minecraft;

public interface class_5819 {
}
