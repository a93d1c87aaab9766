// Stand-in for network.message.SignedMessage (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public record class_7471() {
    /** getSignedContent: raw chat text */
    public String method_44862() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getContent: decorated content (getString()) */
    public class_2561 method_46291() {
        throw new UnsupportedOperationException("stand-in");
    }
}
