// Stand-in for Minecraft's ErrorReporter: only the EMPTY reporter is needed (looked up reflectively).
package net.minecraft;

public interface class_8942 {
    /** EMPTY */
    public static class_8942 field_60348 = new class_8942() {
    };
}
