// Stand-in for Minecraft's CommandSource, with the 1.21.11 permission types it hands out.
package net.minecraft;

public interface class_2172 {
    PermissionSet method_75037();

    /** A permission that needs an operator level. */
    interface Permission {
        int level();
    }

    /** The permissions a source holds: every level up to its own. */
    interface PermissionSet {
        boolean hasPermission(Permission permission);
    }
}
