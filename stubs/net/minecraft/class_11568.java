// Stand-in for TransportItemsBetweenContainersTask (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_11568 {
    /** takeItemFromContainer: pick items out of a container (HEAD/RETURN) */
    public void method_72437(class_1314 arg0, class_1263 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** putItemInContainer: put items into a container (HEAD/RETURN) */
    public void method_72441(class_1314 arg0, class_1263 arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
