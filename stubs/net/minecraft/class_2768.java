// Stand-in for Minecraft's RailShape.
package net.minecraft;

/**
 * Lacks Minecraft's four curved shapes.
 */
public enum class_2768 implements class_3542 {
    field_12665("north_south"),
    field_12674("east_west"),
    field_12667("ascending_east"),
    field_12666("ascending_west"),
    field_12670("ascending_north"),
    field_12668("ascending_south");

    private final String name;

    class_2768(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
