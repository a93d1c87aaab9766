// Stand-in for Minecraft's ComponentHolder: something carrying data components (item stacks).
package net.minecraft;

public interface class_9322 {
    /** get: the component's value, or null when absent */
    <T> T method_58694(class_9331<? extends T> type);
}
