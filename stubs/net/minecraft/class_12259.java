// Stand-in for Minecraft's EntityProcessor (1.21.11): a step applied to each entity the loader creates.
package net.minecraft;

public interface class_12259 {
    /** NOP: hands the entity back unchanged */
    class_12259 field_64130 = entity -> entity;

    class_1297 process(class_1297 entity);
}
