// Stand-in for com.mojang.brigadier.Message (com.mojang.brigadier); just enough for the mod to compile and run here.
package com.mojang.brigadier;

public interface Message {
    /** getString: plain text */
    String getString();
}
