// Stand-in for Minecraft's Permissions: the permission constants the mod reads.
package net.minecraft;

public class class_12099 {
    public static final class_2172.Permission field_63210 = class_12094.field_63198;
}
