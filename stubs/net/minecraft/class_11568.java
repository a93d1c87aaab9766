// Stand-in for Minecraft's TransportItemsBetweenContainersTask (1.21.9+ copper golem task); mixins target its steps.
package net.minecraft;

public class class_11568 {
    /** takeItemFromContainer: the stand-in's golems carry nothing, so nothing moves. */
    public void method_72437(class_1314 mob, class_1263 container) {
    }

    /** putItemInContainer */
    public void method_72441(class_1314 mob, class_1263 container) {
    }
}
