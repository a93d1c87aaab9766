// Stand-in for Minecraft's CommandBlockBlockEntity (only its type matters to the mod).
package net.minecraft;

public class class_2593 extends class_2586 {
    public class_2593(class_2338 pos, class_2680 state) {
        super(pos, state);
    }
}
