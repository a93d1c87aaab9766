// Stand-in block entity (no single Minecraft counterpart) for furnaces, blast furnaces and smokers.
package net.minecraft;

public class StandInFurnaceBlockEntity extends class_2609 {
    public StandInFurnaceBlockEntity(class_2338 pos, class_2680 state) {
        super(pos, state);
    }
}
