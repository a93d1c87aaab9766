// Stand-in for Minecraft's Goal: an AI goal; the stand-in's mobs do not run AI, so the steps do nothing.
package net.minecraft;

public abstract class class_1352 {
    public void method_6268() {
    }

    public void method_6269() {
    }
}
