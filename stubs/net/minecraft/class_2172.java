// Stand-in for command.CommandSource (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public interface class_2172 {
    /** getPermissions: 1.21.11 permission set of the source; .hasPermission(COMMANDS_GAMEMASTER) decides op-level checks (declared on CommandSource per fabric-permissions-api 0.6 usage) */
    default class_2172.PermissionSet method_75037() {
        throw new UnsupportedOperationException("stand-in");
    }

  public interface Permission {
    }

  public interface PermissionSet {
        /** hasPermission: permission held */
        default boolean hasPermission(class_2172.Permission arg0) {
            throw new UnsupportedOperationException("stand-in");
        }
    }
}
