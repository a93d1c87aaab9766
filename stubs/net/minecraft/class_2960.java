// Stand-in for util.Identifier (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public final class class_2960 {
    /** of: from namespace + path (throws on invalid) */
    public static class_2960 method_60655(String arg0, String arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** ofVanilla: "minecraft:" + path */
    public static class_2960 method_60656(String arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** tryParse: parse "ns:path"/"path", null if invalid */
    public static class_2960 method_12829(String arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** tryParse: from parts, null if invalid */
    public static class_2960 method_43902(String arg0, String arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getNamespace: namespace */
    public String method_12836() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getPath: path */
    public String method_12832() {
        throw new UnsupportedOperationException("stand-in");
    }
}
