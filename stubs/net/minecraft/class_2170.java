// Stand-in for server.command.CommandManager (Minecraft 1.21.11); just enough for the mod to compile and run here.
package net.minecraft;

public class class_2170 {
    /** literal: literal node */
    public static com.mojang.brigadier.builder.LiteralArgumentBuilder<class_2168> method_9247(String arg0) {
        throw new UnsupportedOperationException("stand-in");
    }
    /** argument: argument node */
    public static <T> com.mojang.brigadier.builder.RequiredArgumentBuilder<class_2168, T> method_9244(String arg0, com.mojang.brigadier.arguments.ArgumentType<T> arg1) {
        throw new UnsupportedOperationException("stand-in");
    }

  public enum class_5364 {
        ;
    }
}
