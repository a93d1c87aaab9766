// Stand-in for Minecraft's DropperBlockEntity: a dispenser block entity that only drops items.
package net.minecraft;

public class class_2608 extends class_2601 {
    public class_2608(class_2338 pos, class_2680 state) {
        super(pos, state);
    }
}
