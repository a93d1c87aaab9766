// Stand-in for util.Formatting (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public enum class_124 implements class_3542 {
    field_1074, field_1058, field_1077, field_1062, field_1079, field_1064, field_1065, field_1080, field_1063, field_1078, field_1060, field_1075, field_1061, field_1076, field_1054, field_1068, field_1070;
    /** byCode: formatting for a code char, null if unknown */
    public static class_124 method_544(char arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
}
