// Stand-in for nbt.NbtIo (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2507 {
    /** writeCompressed: gzip-compressed binary NBT; MUST declare throws IOException (callers catch IOException) */
    public static void method_10634(class_2487 arg0, java.io.OutputStream arg1) throws java.io.IOException {
        throw new UnsupportedOperationException("stand-in");
    }
}
