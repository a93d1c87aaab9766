/*
 * Builds styled text components and hands them to a command source's method_45068. It makes two
 * kinds: a header with the title between dash runs, and messages led by the mod's metadata name
 * and a dash.
 */
package net.coreprotect.platform;

import net.coreprotect.CoreProtect;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

public final class Chat {

    private Chat() {
    }

    public static void sendHeader(class_2168 source, String title) {
        source.method_45068(class_2561.method_43470("----- ").method_27692(class_124.field_1068)
            .method_10852(class_2561.method_43470(title).method_27696(class_2583.field_24360.method_27703(LegacyText.COREPROTECT_DARK_AQUA)))
            .method_10852(class_2561.method_43470(" -----").method_27692(class_124.field_1068)));
    }

    public static void sendPrefixedMessage(class_2168 source, class_124 color, String message) {
        // The caller's colour is applied to the message part only; the prefix keeps its own
        // styling.
        source.method_45068(prefix().method_10852(LegacyText.component(message).method_27661().method_27692(color)));
    }

    private static class_5250 prefix() {
        // The name is read from the running mod's metadata on every call.
        return class_2561.method_43470(CoreProtect.getInstance().getModContainer().getMetadata().getName())
            .method_27696(class_2583.field_24360.method_27703(LegacyText.COREPROTECT_DARK_AQUA))
            .method_10852(class_2561.method_43470(" - ").method_27692(class_124.field_1068));
    }
}
