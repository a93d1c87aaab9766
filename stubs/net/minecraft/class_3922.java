// Stand-in for Minecraft's CampfireBlock: campfire (instanceof).
package net.minecraft;

public class class_3922 extends class_2248 {
    public class_3922() {
        // Lacks the game's signal_fire property.
        super(field_17352, class_2741.field_12481, class_2741.field_12508);
        defaultValue(field_17352, true);
    }
    public static final class_2746 field_17352 = class_2741.field_12548;
}
