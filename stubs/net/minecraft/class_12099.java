// Stand-in for Permissions (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_12099 {
    /** COMMANDS_GAMEMASTER: gamemaster (op level 2) permission */
    public static final class_2172.Permission field_63210 = null; // TODO
}
