// Stand-in for Minecraft's ComponentType: names one kind of data component (compared by identity).
package net.minecraft;

public interface class_9331<T> {
}
