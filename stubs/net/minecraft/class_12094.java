// Stand-in for Minecraft's PermissionLevel: the operator levels.
package net.minecraft;

public enum class_12094 implements class_2172.Permission {
    MODERATORS(1),
    field_63198(2),
    ADMINS(3),
    OWNERS(4);

    private final int level;

    class_12094(int level) {
        this.level = level;
    }

    @Override
    public int level() {
        return level;
    }
}
