// Stand-in for Minecraft's EnderDragonPart: a hit box of the dragon, sharing its type and world.
package net.minecraft;

public class class_1508 extends class_1297 {
    public final class_1510 owner;

    public class_1508(class_1510 owner) {
        super(owner.method_5864(), owner.method_73183());
        this.owner = owner;
    }
}
