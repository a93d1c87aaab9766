// Stand-in for com.mojang.brigadier.arguments.StringArgumentType (com.mojang.brigadier.arguments); just enough for the mod to compile and run here.
package com.mojang.brigadier.arguments;

public class StringArgumentType implements com.mojang.brigadier.arguments.ArgumentType<String> {
    /** greedyString: rest of input */
    public static com.mojang.brigadier.arguments.StringArgumentType greedyString() {
        throw new UnsupportedOperationException("stand-in");
    }
    /** getString: argument value */
    public static String getString(com.mojang.brigadier.context.CommandContext<?> arg0, String arg1) {
        throw new UnsupportedOperationException("stand-in");
    }
}
