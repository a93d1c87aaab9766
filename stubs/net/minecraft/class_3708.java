// Stand-in for Minecraft's bell Attachment.
package net.minecraft;

public enum class_3708 implements class_3542 {
    field_17098("floor"),
    field_17099("ceiling"),
    field_17100("single_wall"),
    field_17101("double_wall");

    private final String name;

    class_3708(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
